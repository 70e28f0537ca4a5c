/*
 * Turns any Throwable raised by a network call into an ApiException that carries an ApiError type,
 * a numeric code and a readable message, and can turn that back into a BaseModel error response.
 * fromThrowable holds the single mapping, and from, apiException and create all delegate to it. An
 * HTTP 401 becomes TokenInvalid with code 401, and every other failure gets code -1, so callers
 * can tell the two apart by code alone. toResponse copies code and message into a BaseModel, which
 * apiErrorHandlerCall returns in place of a real response.
 */
package com.fensaren.module_common.net

import com.google.gson.JsonParseException
import com.fensaren.module_common.request.base.BaseModel
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

class ApiException(
    val type: ApiError,
    val code: Int,
    override val message: String?,
    override val cause: Throwable?,
) : RuntimeException(message, cause) {

    companion object {
        /**
         * Business success code; apiErrorHandlerCall treats any response code other than 0 as an
         * error.
         */
        const val response_success_code = 0 //业务逻辑成功码
        const val response_error_code_token_invalid = 401 // token 验证失败
        const val response_error_code_cart_invalid = 12015 // 购物车已失效

        // The same mapping under the other names the callers use.
        fun from(e: Throwable?): ApiException = fromThrowable(e)
        fun apiException(e: Throwable?): ApiException = fromThrowable(e)
        fun create(e: Throwable?): ApiException = fromThrowable(e)

        /**
         * Null input is accepted and falls to the Unknown branch, giving the message "unknown
         * error: null".
         */
        fun fromThrowable(e: Throwable?): ApiException {
            return when {
                // The 401 check runs before the general HttpException branch, so a 401 becomes
                // TokenInvalid with code 401, while a 500 falls through to HttpError with code -1
                // and message "net work error: code - 500 msg - ...".
                e is HttpException && e.code() == response_error_code_token_invalid -> ApiException(
                    ApiError.TokenInvalid,
                    response_error_code_token_invalid,
                    "token invalid: code - ${e.code()} msg - ${e.message()}",
                    e
                )

                else -> when (e) {
                    is HttpException -> ApiException(
                        ApiError.HttpError,
                        -1,
                        "net work error: code - ${e.code()} msg - ${e.message()}",
                        e
                    )

                    is JsonParseException -> ApiException(
                        ApiError.JsonParseError,
                        -1,
                        "json parse error: ${e.message}",
                        e
                    )

                    is UnknownHostException -> ApiException(
                        ApiError.HttpError,
                        -1,
                        "unknown host error: ${e.message}",
                        e
                    )

                    is ConnectException -> ApiException(
                        ApiError.TimeOut,
                        -1,
                        "connect error: ${e.message}",
                        e
                    )

                    is SSLException -> ApiException(
                        ApiError.HttpError,
                        -1,
                        "SSL error: ${e.message}",
                        e
                    )

                    is SocketTimeoutException -> ApiException(
                        ApiError.TimeOut,
                        -1,
                        "socket timeout error: ${e.message}",
                        e
                    )

                    else -> ApiException(
                        ApiError.Unknown,
                        -1,
                        "unknown error: ${e?.message}",
                        e
                    )
                }
            }
        }
    }

    /**
     * Only code and msg are passed, so a 401 yields code 401 and every other mapped error yields
     * -1, both different from the success code 0.
     */
    fun <T> toResponse(): BaseModel<T> {
        return BaseModel(code = code, msg = message)
    }

    /** The same error model where the caller names no type (BaseModel is covariant, so it fits any BaseModel<T>). */
    @JvmName("toAnyResponse")
    fun toResponse(): BaseModel<Nothing> = BaseModel(code = code, msg = message)


    /**
     * Includes the cause, so the log line written for other error types in handleApiException
     * shows the original exception.
     */
    override fun toString(): String {
        return "ApiException(type=$type, code=$code, message='$message', cause=$cause)"
    }


}
