package com.cytaria.all.accounting.bean

import java.io.Serializable

/** Security settings: privacyPassword "" when none is set, secureMobile "" when none. */
class QuerySecurityBean : Serializable {
    /**
     * Both default to empty, so an absent value reads the same as none set.
     */
    var secureMobile: String = ""
    var privacyPassword: String = ""
}
