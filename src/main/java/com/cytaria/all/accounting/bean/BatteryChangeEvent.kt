package com.cytaria.all.accounting.bean

/** Battery level in percent. */
class BatteryChangeEvent(var percent: Int = 0)
