/*
 * Carries a verify code, a mobile number and a uuid, each one a string.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class WxAuthBindMobileRequest : Serializable {
    var verifyCode: String = ""
    var mobile: String = ""
    var uuid: String = ""
}
