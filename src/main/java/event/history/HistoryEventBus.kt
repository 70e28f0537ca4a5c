/*
 * Holds one app-wide shared flow that carries history refresh events, either for the whole list or
 * for the selected row's detail.
 */
package event.history

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object HistoryEventBus {

    /**
     * With no replay or buffer by default, emit waits for the current collectors, and an event
     * sent while none are collecting is lost.
     */
    private val eventFlow = MutableSharedFlow<EventModel>()

    fun getEventFlow(): MutableSharedFlow<EventModel> = eventFlow
    // 通知刷新历史列表事件
    suspend fun sendRefreshHistoryList() {
        eventFlow.emitWithDebugLog(EventModel("event_refresh_history_list"))
    }

    suspend fun sendRefreshHistoryListSelectDetail() {
        eventFlow.emitWithDebugLog(EventModel("event_refresh_history_list_select_detail"))
    }

    // 选中的详情变了：刷新选中行的详情
    suspend fun emitDetailChanged() {
        sendRefreshHistoryListSelectDetail()
    }

    // 退款完成：刷新历史列表
    suspend fun emitRefunded() {
        sendRefreshHistoryList()
    }

}
