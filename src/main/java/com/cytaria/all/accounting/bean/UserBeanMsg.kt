package com.cytaria.all.accounting.bean

/**
 * EventBus message: the user session changed (tag 2 = refreshed or reset).
 */
data class UserBeanMsg(
    var tag: Int,
    var code: Int = 0,
    var type: Int = 0,
    var data: Any? = null
)
