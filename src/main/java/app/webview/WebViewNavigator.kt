package app.webview

import app.router.ArouterNavigator
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$module_webview`

object WebViewNavigator {

    init {
        // The web view page's route table is registered where the route is used.
        LogisticsCenter.addRouteGroupDynamic("module_webview", `ARouter$$Group$$module_webview`())
    }

    fun openWebView(url: String, isShowTopBar: Boolean = true, isHandleGoBack: Boolean = false) {
        // Route path and extra keys are plain strings; a mismatch surfaces only at runtime.
        ArouterNavigator.build("/module_webview/webview")
            .withString("url",url)
            .withBoolean("is_show_top_bar",isShowTopBar)
            .withBoolean("is_handle_go_back",isHandleGoBack)
            .navigation()
    }

    /** Opens [url] in the web view page with its top bar. */
    fun open(url: String) = openWebView(url)
}
