/*
 * Feedback content with app source, version, device id and contact; feedbackType defaults to 1.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class FeedbackBean : Serializable {
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    var feedbackType: Int = 1
}
