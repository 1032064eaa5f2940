/*
 * Runs the repository's feedback call in viewModelScope and turns the returned ResultData into one
 * message string posted to feedbackMessage.
 */
package com.cytaria.all.accounting.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.FeedbackRepository
import com.cytaria.all.accounting.bean.FeedbackBean
import com.cytaria.all.accounting.bean.base.ResultData
import kotlinx.coroutines.launch

/**
 * Sends feedback and posts the message to show: the server's text on success, a failure notice
 * otherwise.
 */
class FeedbackViewModel(private val repository: FeedbackRepository) : ViewModel() {

    val feedbackMessage = MutableLiveData<String>()

    fun submitFeedback(bean: FeedbackBean) {
        viewModelScope.launch {
            val result = repository.feedback(bean)
            // A Success with null or empty data posts the fixed success text. Any result that is
            // not a Success posts the fixed failure text.
            feedbackMessage.value = if (result is ResultData.Success) {
                if (result.data.isNullOrEmpty()) "提交成功" else result.data
            } else {
                "提交失败，请稍后重试"
            }
        }
    }
}
