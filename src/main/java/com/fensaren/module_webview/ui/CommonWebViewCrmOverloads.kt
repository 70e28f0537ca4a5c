package com.fensaren.module_webview.ui

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.fensaren.module_webview.model.JsInterfaceDataModel

/*
 * CommonWebView under the parameter names of the CRM pages that embed it (the address map picker
 * and the invoice record page); each passes its arguments on to CommonWebView.
 */

/** The map page of the address picker: [onLatLngChange] gets the page's zoom ("scale"). */
@Composable
fun CommonWebView(
    modifier: Modifier = Modifier,
    context: FragmentActivity,
    url: String,
    onReceivedJsEvent: (jsr: JsInterfaceDataModel, callback: (params: Any) -> Unit) -> Boolean,
    onLatLngChange: (params: Map<String, Any>) -> Unit,
) = CommonWebView(
    modifier = modifier,
    activity = context,
    webUrl = url,
    onJsMessage = onReceivedJsEvent,
    onScaleChanged = onLatLngChange,
)

/**
 * A back-office page with file upload: [onWebViewLifecycleCallback] gets the page's zoom
 * ("scale"), [onWebViewObtained] the WebView once it exists.
 */
@Composable
fun CommonWebView(
    modifier: Modifier = Modifier,
    activity: FragmentActivity,
    url: String,
    onShowFileChooser: ((webView: WebView?, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) -> Boolean)?,
    onReceivedJsEvent: (jsr: JsInterfaceDataModel, callback: (params: Any) -> Unit) -> Boolean,
    onWebViewLifecycleCallback: (params: Map<String, Any>) -> Unit,
    onWebViewObtained: (webView: WebView) -> Unit,
) = CommonWebView(
    modifier = modifier,
    activity = activity,
    webUrl = url,
    onShowFileChooser = onShowFileChooser,
    onJsMessage = onReceivedJsEvent,
    onScaleChanged = onWebViewLifecycleCallback,
    onWebViewCreated = onWebViewObtained,
)
