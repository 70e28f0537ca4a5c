package com.fensaren.module_webview.model

/**
 * One call of a web page to the app over the JS bridge (window.__jsbridge.postMessage(json)):
 * the app method asked for, its parameters (JSON numbers arrive as Double, objects as maps), and
 * the name of the page's JS function that receives the answer.
 */
data class JsInterfaceDataModel(
    val method: String = "",
    val params: Map<String, Any?> = emptyMap(),
    val callback: String = "",
)
