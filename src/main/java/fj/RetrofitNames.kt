package fj

/*
 * Names the obfuscated first commit gives retrofit's error responses: `fj.ApiResponse` and
 * `fj.w_2.c(code, body)` (retrofit2.Response.error). Both build the response http.ApiResponse builds.
 */

typealias ApiResponse = http.ApiResponse

@Suppress("ClassName")
object w_2 {
    fun c(code: Int, body: okhttp3.ResponseBody?): retrofit2.Response<Any?> = http.ApiResponse.error(code, body)

    @JvmName("cTyped")
    fun <T> c(code: Int, body: okhttp3.ResponseBody?, unit: Unit = Unit): retrofit2.Response<T> =
        http.ApiResponse.error<T>(code, body)
}
