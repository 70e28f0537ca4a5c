/*
 * Turns any failure from a VeltaLia request into one exception type that carries an ApiError
 * category, a numeric code and a message. fromThrowable picks the category from the failure's
 * class. toResponse then hands the code and message back to the caller as a VeltaLiaBaseModel, so
 * the caller gets a value instead of a thrown exception.
 */
package com.fensaren.module_delivery.grab_food.net

import com.google.gson.JsonParseException
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

class VeltaLiaApiException(
    val type: ApiError,
    val code: Int,
    override val message: String?,
    override val cause: Throwable?
) : RuntimeException(message, cause) {

    companion object {
        //成功流程的响应码
        const val response_success_code = 200

        //订单操作成功响应码
        const val response_success_code_order_operate_success = 204

        // 账号不可用
        const val response_error_code_account_unavailable = 412

        /**
         * This has the same value as the password error code below, so a 400 alone does not tell
         * the two apart.
         */
        const val response_error_code_order_status_error = 400

        // 登录密码不正确
        const val response_error_code_password_error = 400

        // token失效
        private const val response_error_code_token_invalid = 401

        fun from(e: Throwable?): VeltaLiaApiException = fromThrowable(e)

        /**
         * Only an HTTP failure keeps its real status code, and a 401 becomes TokenInvalid; every
         * other case uses -1. ConnectException counts as TimeOut, while unknown-host and SSL
         * failures count as HttpError. A null input falls through to the last branch.
         */
        fun fromThrowable(e: Throwable?): VeltaLiaApiException = when (e) {
            is HttpException -> if (e.code() == response_error_code_token_invalid) VeltaLiaApiException(ApiError.TokenInvalid, response_error_code_token_invalid, "token invalid: ${e.message()}", e) else VeltaLiaApiException(ApiError.HttpError, e.code(), "net work error: ${e.message()}", e)
            is JsonParseException -> VeltaLiaApiException(ApiError.JsonParseError, -1, "json parse error: ${e.message}", e)
            is UnknownHostException -> VeltaLiaApiException(ApiError.HttpError, -1, "unknown host error: ${e.message}", e)
            is ConnectException -> VeltaLiaApiException(ApiError.TimeOut, -1, "connect error: ${e.message}", e)
            is SSLException -> VeltaLiaApiException(ApiError.HttpError, -1, "SSL error: ${e.message}", e)
            is SocketTimeoutException -> VeltaLiaApiException(ApiError.TimeOut, -1, "socket timeout error: ${e.message}", e)
            else -> VeltaLiaApiException(ApiError.Unknown, -1, "unknown error: ${e?.message}", e)
        }
    }

    fun <T> toResponse(): VeltaLiaBaseModel<T> {
        return VeltaLiaBaseModel(code,  message)
    }

    override fun toString(): String {
        return "VeltaLiaApiException(type=$type, code=$code, message='$message', cause=$cause)"
    }
}
