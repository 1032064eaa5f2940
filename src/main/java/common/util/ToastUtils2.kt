package common.util
