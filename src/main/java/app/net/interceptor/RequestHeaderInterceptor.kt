/*
 * Rewrites outgoing requests so they carry browser-like headers and a cookie built from stored
 * session data. Requests whose URL starts with the base URL are handed to
 * SchemeFallbackInterceptor instead. For all other requests, intercept may rewrite the URL, adds
 * headers through buildHeaders, and proceeds. Session values are read from ShopeeUserUtil on every
 * call, so cookies that LoginCookieInterceptor saves apply to later requests.
 */
package app.net.interceptor

import com.blankj.utilcode.util.AppUtils
import com.fensaren.project_common.net.NetClient
import net.garvevia.ShopeeUserUtil
import app.network.SchemeFallbackInterceptor
import app.date.RequestUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestHeaderInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originUrl = chain.request().url.toString()

        // The base URL is forced to https before the comparison, so an http base URL still matches
        // https request URLs.
        if(originUrl.startsWith(NetClient.context.getBaseUrl().replace("http://", "https://"))) {
            return SchemeFallbackInterceptor().intercept(chain)
        }

        var resultUrl = originUrl
        // Every occurrence of com.my anywhere in the URL string, path and query included, becomes
        // co.id.
        if(AppUtils.getAppPackageName().contains("com.orderpin.id")) {
            resultUrl = resultUrl.replace("com.my", "co.id")
        }

        // Headers are added to a copy of the original request, which keeps its existing headers,
        // so addHeader can add a second header with the same name.
        val request = buildHeaders(chain.request())
            .url(resultUrl)
            .build()

        return chain.proceed(request)
    }

    fun buildHeaders(original: Request): Request.Builder {
        val builder = original.newBuilder()
        // A new x-request-id is generated on every call, so retries through this interceptor get
        // different ids.
        val headers = mapOf(
            "accept" to "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9",
            "accept-encoding" to "identity",
            "accept-language" to "en,zh-CN;q=0.9,zh;q=0.8",
            "content-type" to "application/json",
            "user-agent" to "Mozilla/5.0 (android 6.0; Build 118)",
            "x-device-id" to RequestUtils.getXDeviceId(),
            "x-request-id" to RequestUtils.buildUniqueId(),
            "x-app-type" to "2",
        )
        headers.forEach { (k ,v) ->
            builder.addHeader(k, v)
        }

        // 拼接 cookie：已保存的 cookie，再加上门店、token 和用户 id
        var cookieStr = StringBuilder()
        val cookies = ShopeeUserUtil.getShopeeCookies()
        cookies.forEachIndexed { index, cookie ->
            cookieStr.append(cookie.split(";")[0])
            if(index != cookies.size -1) {
                cookieStr.append("; ")
            }
        }
        val storeId = ShopeeUserUtil.getStoreId()
        // A store id of -1 means no store; any other id is sent as a store-id header and as two
        // cookie entries.
        if(storeId != -1) {
            builder.addHeader("store-id", storeId.toString())

            cookieStr.append("; ").append("current_storeid=".plus(storeId))
            cookieStr.append("; ").append("shopee_tob_entity_id=".plus(storeId))
        }
        val token = ShopeeUserUtil.getToken()
        if(token.isNotEmpty()) {
            cookieStr.append("; "). append("shopee_tob_token=".plus(token))
        }
        val userId = ShopeeUserUtil.getUserId()
        if(userId.isNotEmpty()) {
            cookieStr.append("; ").append("userid=".plus(userId))
        }

        // The cookie header is added on every request, even when it holds nothing.
        builder.addHeader("cookie", cookieStr.toString())
        return builder
    }
}
