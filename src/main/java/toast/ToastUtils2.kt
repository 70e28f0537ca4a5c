package toast

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.common.util.ToastHelper
import app.webview.WebViewNavigator

/**
 * Opens web addresses: in the device's browser ([open], [openLink] — the back office and links a
 * page hands over), or in the app's own web view ([openWebView]).
 */
class ToastUtils2(private val context: Context) {

    /** Opens [url] in the app's web view page (/module_webview/webview). */
    fun openWebView(url: String, isShowTopBar: Boolean = true) {
        WebViewNavigator.openWebView(url, isShowTopBar)
    }

    companion object {

        /** Opens [url] in the device's browser; a blank or unopenable address shows the failure toast. */
        fun open(context: Context, url: String) {
            if (url.isBlank()) return
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: ActivityNotFoundException) {
                ToastHelper.showFailureIcon()
            }
        }

        /** Same as [open] (a link a web page asked to open outside the app). */
        fun openLink(context: Context, url: String) = open(context, url)
    }
}
