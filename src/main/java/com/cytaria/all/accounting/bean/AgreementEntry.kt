package com.cytaria.all.accounting.bean

import java.io.Serializable

/** An agreement key (such as "user_agreement") and the address of its page. */
class AgreementEntry : Serializable {
    /**
     * All three stay null until set, so readers must allow for null.
     */
    var key: String? = null
    var title: String? = null
    var url: String? = null
}
