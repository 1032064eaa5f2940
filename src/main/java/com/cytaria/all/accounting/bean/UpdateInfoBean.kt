/*
 * Four nullable strings; mustUpdate is text, not a Boolean, so callers compare strings.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class UpdateInfoBean : Serializable {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: String? = null
}
