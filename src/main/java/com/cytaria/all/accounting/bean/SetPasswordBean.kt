/*
 * Carries a new privacy password together with its repeated confirmation.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class SetPasswordBean : Serializable {
    var privacyPassword: String = ""
    var confirmPrivacyPassword: String = ""
}
