package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * The signed-in (or tourist) user as the server returns it from login, getToken and outAccount.
 */
data class UserBean(
    var id: Long = 0,
    var token: String = "",
    var phoneNumber: String? = null,
    var nickname: String? = null,
    var headPicture: String? = null
) : Serializable
