/*
 * Pairs a mobile number string with a verify code string.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class SettingSecureBean : Serializable {
    var mobile: String = ""
    var verifyCode: String = ""
}
