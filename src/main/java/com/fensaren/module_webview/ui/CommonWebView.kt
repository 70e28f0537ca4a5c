/*
 * Hosts a configured WebView inside Compose and connects it to the native side. The factory builds
 * a BackAwareWebView once and attaches the page client, chrome client, settings and the __jsbridge
 * object. It also registers an activity lifecycle observer that tears the view down on destroy.
 * The created view is kept in a state that keys an effect streaming WebSocket events into the
 * page, and a loading overlay is drawn until the page client reports a finished page.
 */
package com.fensaren.module_webview.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.util.FlavorUtil
import app.webbridge.packResponse
import websocket.WebSocketClient

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_webview.R
import com.fensaren.module_webview.model.JsInterfaceDataModel

import timber.log.Timber

import org.json.JSONObject

/**
 * CommonWebView
 * 统一WebView，默认开启地理位置访问
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun CommonWebView(
    modifier: Modifier = Modifier,
    activity: FragmentActivity,
    webUrl: String = "",
    interceptBack: Boolean = false,
    onTitleChanged: ((title: String) -> Unit)? = null,
    onShowFileChooser: ((webView: WebView?, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) -> Boolean)? = null,
    onJsMessage: ((jsr: JsInterfaceDataModel, callback: (params: Any) -> Unit) -> Boolean)? = null,
    onScaleChanged: ((params: Map<String, Any>) -> Unit)? = null,
    onWebViewCreated: ((webView: WebView) -> Unit)? = null
) {
    // Starts true and is only cleared by onPageFinished; nothing sets it true again, so the
    // overlay covers only the first load.
    val isShowLoading = remember { mutableStateOf(true) }
    // Set by the factory; that write recomposes and restarts the LaunchedEffect below with a
    // non-null view.
    var webViewState = remember { mutableStateOf<WebView?>(null) }
    // The update block loads webUrl each time Compose runs it, so a new URL navigates the existing
    // view rather than building another.
    AndroidView(
        factory = {
            BackAwareWebView(it, interceptBack).apply {
                webViewState.value = this
                onWebViewCreated?.invoke(this)
                // Reports the scale once at creation; later scale changes are not forwarded from
                // here.
                onScaleChanged?.invoke(mapOf("scale" to scale))
                setupWebViewClient(this, isShowLoading)
                webChromeClient = WebChromeEventClient(onTitleChanged, onShowFileChooser)
                applyWebSettings(this)
                // Page script reaches JsBridgeInterface.postMessage through the global __jsbridge;
                // clearWebView removes it by the same name.
                addJavascriptInterface(
                    JsBridgeInterface(onJsMessage, activity, this),
                    "__jsbridge"
                )
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                // Added per created view; on activity destroy it clears the view and unregisters
                // itself, so it runs once.
                activity.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            clearWebView(this@apply, activity)
                            activity.lifecycle.removeObserver(this)
                        }
                    }
                })
            }
        },
        modifier = modifier,
        update = {
            it.loadUrl(webUrl)
        })
    // The first run sees null and does nothing; once the view exists, the effect restarts and
    // collects until it leaves composition. Events with null data are dropped, and the rest hop to
    // the UI thread, where WebView calls must run.
    LaunchedEffect(webViewState.value) {
        //收集服务端推送过来的消息
        webViewState.value?.let { webView ->
            WebSocketClient.events().collect { model ->
                if (model?.data != null) {
                    activity.runOnUiThread {
                        sendWsMessageToWebView(webView, model)
                    }
                }
            }
        }
    }

    if (isShowLoading.value) {
        LoadingView(text = stringResource(id = R.string.common_loading))
    }
}

/**
 * Puts the event under data in the packResponse object and calls the page's global
 * __onNativeWSMessage with it as an object literal. model.data must serialize to a JSON object,
 * since the JSONObject constructor throws on an array or bare value.
 */
private fun sendWsMessageToWebView(webView: WebView, model: EventModel) {
    val json = packResponse()
    json.put("data", JSONObject(GsonUtils.toJson(model.data)))
    webView.evaluateJavascript("__onNativeWSMessage($json)") {}
}

/**
 * Database deletion failures are logged, not rethrown; the view is then detached from children,
 * chrome client and bridge before its cache is cleared and it is destroyed, after which it must
 * not be used.
 */
fun clearWebView(webView: WebView, activity: FragmentActivity) {
    try {
        activity.deleteDatabase("webview.db")
        activity.deleteDatabase("webviewCache.db")
    } catch (ex: java.lang.Exception) {
        LogUtils.e(ex.message)
    }
    webView.removeAllViews()
    webView.webChromeClient = null
    webView.removeJavascriptInterface("__jsbridge")
    webView.clearCache(true)
    webView.destroy()
}

fun setupWebViewClient(webView: WebView, isShowLoading: MutableState<Boolean>) {
    webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            isShowLoading.value = false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Timber.d(
                "common-web === %s",
                "url: ${request?.getUrl()} ---error: ${error?.description}"
            )
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            if (FlavorUtil.isDevBuild()) {
                handler?.proceed()
            } else {
                super.onReceivedSslError(view, handler, error)
            }
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // A null request returns false so the WebView loads it; otherwise the method always
        // returns true and loads or hands off itself. It loads in place when the current page has
        // no host, the host matches, or the request is a redirect (flagged only on API 24+). From
        // a page on host A, A/x loads inside, while host B or a tel: URI, which has no host, opens
        // through ACTION_VIEW.
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request?.url ?: return false
            val currentHost = view?.url?.let { Uri.parse(it).host }
            val isRedirect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect
            if (currentHost == null || currentHost == url.host || isRedirect) {
                view?.loadUrl(url.toString())
            } else {
                runCatching {
                    // NEW_TASK is added because the view's context need not be an Activity; a
                    // failure such as no handling app is only logged.
                    view?.context?.startActivity(
                        Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }.onFailure { Timber.d("common-web === %s", "open external failed: $url") }
            }
            return true
        }
    }
}

/**
 * Enables JavaScript, DOM storage, database and geolocation, fits pages to a wide viewport with
 * zoom off, and lets scripts open windows.
 */
@SuppressLint("SetJavaScriptEnabled")
fun applyWebSettings(webView: WebView) {
    webView.settings.apply {
        loadsImagesAutomatically = true
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        setGeolocationEnabled(true)
        useWideViewPort = true
        loadWithOverviewMode = true
        setSupportZoom(false)
        builtInZoomControls = false
        displayZoomControls = false
        javaScriptCanOpenWindowsAutomatically = true
        cacheMode = WebSettings.LOAD_DEFAULT
        mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        blockNetworkImage = false
        loadsImagesAutomatically = true
        allowFileAccess = true
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        allowContentAccess = true
        setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Appends to the current user agent, so applying settings twice to one view adds the
        // suffix twice.
        userAgentString += "; android; merchant_app_pad"
    }
}
