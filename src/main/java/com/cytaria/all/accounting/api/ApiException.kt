/*
 * Carries a server error code and message as an unchecked exception.
 */
package com.cytaria.all.accounting.api

class ApiException(
    /**
     * 异常编码
     */
    var code: Int,
    /**
     * 异常信息
     */
    override var message: String
) : RuntimeException()
