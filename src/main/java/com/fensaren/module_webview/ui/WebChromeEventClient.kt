/*
 * Logs console output, grants geolocation only to origins under the app web host, and forwards
 * titles and file chooser requests to optional handlers. The companion functions call a named
 * JavaScript function in a WebView, either directly or posted to the activity's UI thread, as an
 * expression or as a quoted string.
 */
package com.fensaren.module_webview.ui

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import app.config.urls.WebHosts

import timber.log.Timber

class WebChromeEventClient(
    private val titleHandler: ((title: String) -> Unit)? = null,
    private val fileChooserHandler: ((WebView?, ValueCallback<Array<Uri>>?, FileChooserParams?) -> Boolean)? = null
) :
    WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Timber.d(
            "common-web-console === %s",
            "${consoleMessage?.lineNumber()}:${consoleMessage?.message()}"
        )
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // The origin loses trailing slashes and gains one, so origin host matches a base starting
        // host/ but not hostx/; the grant is not retained.
        Timber.d("common-web-console === %s", "origin = $origin")
        // Only the app's own pages (under the web host) get the location
        callback?.invoke(origin, origin != null && WebHosts.base().startsWith(origin.trimEnd('/') + "/"), false)
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        titleHandler?.invoke(title ?: "")
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // With no handler this returns false, telling the WebView no chooser was shown.
        return fileChooserHandler?.invoke(webView, filePathCallback, fileChooserParams) ?: false
    }

    companion object {
        fun evaluateJs(
            activity: FragmentActivity,
            webView: WebView,
            callback: String,
            params: Any
        ) {
            activity.runOnUiThread {
                evaluateJsNow(webView, callback, params)
            }
        }

        fun loadJs(
            activity: FragmentActivity,
            webView: WebView,
            callback: String,
            params: Any
        ) {
            activity.runOnUiThread {
                loadJsNow(webView, callback, params)
            }
        }

        /**
         * params is inserted through toString, so it must already be valid JavaScript, such as a
         * JSON object.
         */
        fun evaluateJsNow(webView: WebView, callback: String, params: Any) {
            webView.evaluateJavascript("Javascript:${callback}($params)", null)
        }

        fun loadJsNow(webView: WebView, callback: String, params: Any) {
            // 转义后作为JS单引号字符串字面量传入
            val escaped = params.toString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\u0025")
            webView.loadUrl("Javascript:${callback}('${escaped}')")
        }
    }
}
