package http

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Builds the failed retrofit [Response] that the repositories wrap in an HttpException when the
 * device is offline (`throw HttpException(ApiResponse.error(-1, null))`).
 *
 * retrofit's own Response.error refuses codes below 400 and a null body, so the response is built
 * here: a negative code becomes 0 (OkHttp accepts no negative codes), a null body an empty one.
 * The request is a placeholder; HttpException.message() reads "HTTP 0 Network disconnect".
 */
object ApiResponse {

    fun error(code: Int, body: ResponseBody?): Response<Any?> = build(code, body)

    @JvmName("errorTyped")
    fun <T> error(code: Int, body: ResponseBody?, unit: Unit = Unit): Response<T> = build(code, body)

    fun of(code: Int, body: ResponseBody?): Response<Any?> = build(code, body)

    @JvmName("ofTyped")
    fun <T> of(code: Int, body: ResponseBody?, unit: Unit = Unit): Response<T> = build(code, body)

    private fun <T> build(code: Int, body: ResponseBody?): Response<T> {
        val raw = okhttp3.Response.Builder()
            .code(code.coerceAtLeast(0))
            .message("Network disconnect")
            .protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://localhost/").build())
            .build()
        // A code of 200..299 would make retrofit refuse an error response; they are not failures.
        return if (raw.isSuccessful) Response.success(null, raw) else Response.error(body ?: "".toResponseBody(null), raw)
    }
}
