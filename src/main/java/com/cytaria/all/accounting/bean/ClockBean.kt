package com.cytaria.all.accounting.bean

import java.io.Serializable

/** A reminder time "HH:mm". */
class ClockBean(var time: String = "") : Serializable
