/*
 * Turns JSON messages from page script into JsInterfaceDataModel, passes them to the Compose
 * handler, and returns each answer to the page's named callback.
 */
package com.fensaren.module_webview.ui

import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_webview.model.JsInterfaceDataModel

import app.webbridge.packResponse

import jsbridge.JsMessageReceiver

class JsBridgeInterface(
    private val onJsMessage: ((jsr: JsInterfaceDataModel, callback: (params: Any) -> Unit) -> Boolean)? = null,
    private val activity: FragmentActivity,
    private val webView: WebView
):JsMessageReceiver {
    @JavascriptInterface
    override fun postMessage(message: String) {
        val model = GsonUtils.fromJson(message, JsInterfaceDataModel::class.java)
        // The handler may answer later: a String goes through loadJs as a quoted literal, anything
        // else through evaluateJs as an expression.
        val isOK = onJsMessage?.invoke(model) {
            when (it) {
                is String -> {
                    WebChromeEventClient.loadJs(activity, webView, model.callback, it)
                }
                else -> WebChromeEventClient.evaluateJs(activity, webView, model.callback, it)
            }
        } ?: false
        // A missing handler or false result replies packResponse(10000) to the callback.
        if (!isOK) {
            WebChromeEventClient.evaluateJs(
                activity,
                webView,
                model.callback,
                packResponse(10000)
            )
        }
    }
}
