package navigation

import app.common.ui.ToastManager

/** Page-change events of the main screen (sent through ToastManager's event flow). */
object PageEvents {
    suspend fun sendChangePageEvent(mainPage: String, webPage: String? = null) =
        ToastManager.sendChangePageEvent(mainPage, webPage)
}
