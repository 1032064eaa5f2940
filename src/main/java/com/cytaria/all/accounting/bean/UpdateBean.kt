package com.cytaria.all.accounting.bean

import java.io.Serializable

/** A config entry; configValue holds UpdateInfoBean as JSON text. */
class UpdateBean : Serializable {
    var configKey: String? = null
    var configValue: String? = null
    /**
     * Status defaults to 0 when unset; both strings may be null.
     */
    var status: Int = 0
}
