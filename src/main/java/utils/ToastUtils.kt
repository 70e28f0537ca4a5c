package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.common.util.ToastHelper

/** Links a web page asks the app to open outside it. */
object ToastUtils {

    /** Opens [url] in the device's browser; nothing happens for a blank url or without a browser. */
    fun openExternalLink(activity: Activity, url: String) {
        if (url.isBlank()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showNetworkError()
        }
    }
}
