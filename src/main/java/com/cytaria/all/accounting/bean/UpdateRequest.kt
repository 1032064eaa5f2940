/*
 * Three nullable strings: app source, channel name and config key.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class UpdateRequest : Serializable {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
