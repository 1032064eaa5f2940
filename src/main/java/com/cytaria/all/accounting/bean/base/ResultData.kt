/*
 * Sealed result type holding a nullable success value, a plain error message, or an exception;
 * toString formats each case and returns an ErrorMessage's text unwrapped.
 */
package com.cytaria.all.accounting.bean.base

/**
 * 返回结果
 */
sealed class ResultData<out T> {
    data class Success<out T>(val data: T? = null) : ResultData<T>()
    data class ErrorMessage(val message: String) : ResultData<Nothing>()
    data class Error(val exception: Exception) : ResultData<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=${this.data}]"
            is Error -> "Error[exception=${this.exception}]"
            is ErrorMessage -> this.message
        }
    }
}
