package app.webview

import app.router.ArouterNavigator

object WebViewNavigator {
    fun openWebView(url: String, isShowTopBar: Boolean = true, isHandleGoBack: Boolean = false) {
        // Route path and extra keys are plain strings; a mismatch surfaces only at runtime.
        ArouterNavigator.build("/module_webview/webview")
            .withString("url",url)
            .withBoolean("is_show_top_bar",isShowTopBar)
            .withBoolean("is_handle_go_back",isHandleGoBack)
            .navigation()
    }
}
