/*
 * WebView that, when interceptBack is set and history allows, consumes the back key to step back
 * in its own history instead of default handling.
 */
package com.fensaren.module_webview.ui

import android.content.Context
import android.view.KeyEvent
import android.webkit.WebView

class BackAwareWebView(context: Context, private val interceptBack: Boolean) :
    WebView(context) {
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (interceptBack && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack()
            true
        } else super.onKeyDown(keyCode, event)
    }
}
