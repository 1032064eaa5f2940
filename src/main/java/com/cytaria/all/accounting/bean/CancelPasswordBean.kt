/*
 * Carries a single privacy password string in one serializable object.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class CancelPasswordBean : Serializable {
    var privacyPassword: String = ""
}
