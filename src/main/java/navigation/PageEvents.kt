package navigation

import app.common.ui.ToastManager
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel

/** Page-change events of the main screen (sent through ToastManager's event flow). */
object PageEvents {
    suspend fun sendChangePageEvent(mainPage: String, webPage: String? = null) =
        ToastManager.sendChangePageEvent(mainPage, webPage)

    /** The home page's content changes to [page] ("new_home": the order centre; HomeEventCollector). */
    suspend fun sendChangeHomePageEvent(page: String = "new_home") =
        ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_change_home_current_page", page))
}
