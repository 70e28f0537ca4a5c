package navigation

import app.update.DownloadNotification

/** Registers the app's main screen: the screen the download notification opens (DownloadNotification). */
object ActivityRegistry {

    fun setMainActivityClassName(className: String) = DownloadNotification.setMainActivityClassName(className)
}
