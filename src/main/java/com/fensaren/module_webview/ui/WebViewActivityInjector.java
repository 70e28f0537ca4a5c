package com.fensaren.module_webview.ui;

/**
 * Contract the component object is cast to so it can inject a WebViewActivity.
 */
public interface WebViewActivityInjector {
    void injectWebViewActivity(WebViewActivity webViewActivity);
}
