/*
 * Wraps a single nullable token string in one serializable object.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class MobileOneClickAuthRequest : Serializable {
    var token: String? = null
}
