package jsbridge

/**
 * What the app adds to a web view as the JS bridge object: the page posts its calls as JSON text.
 * The implementing method must itself carry @JavascriptInterface to be reachable from the page.
 */
interface JsMessageReceiver {
    fun postMessage(message: String)
}
