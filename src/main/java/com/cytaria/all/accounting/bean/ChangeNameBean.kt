/*
 * Carries one nickname string, null until set, in a serializable object.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class ChangeNameBean : Serializable {
    var nickname: String? = null
}
