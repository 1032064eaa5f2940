package com.cytaria.all.accounting.bean

/**
 * EventBus message about login state: 1 logged in / refresh, -1 logged out, 2 password cancelled,
 * 3 fingerprint switch resync, 333 lock screen, 444 lock screen closed.
 */
data class FromLoginMsg(var tag: Int)
