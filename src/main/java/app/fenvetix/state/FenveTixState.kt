package app.fenvetix.state

import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

// 呼叫服务员模块状态
object FenveTixState {
    /**
     * Process-wide state; every collector shares these values.
     */
    val refreshingState = MutableStateFlow(false)
    val pendingCount = MutableStateFlow(0)

    val loadingState = MutableStateFlow(false)
    val fenveTixDetailState = MutableStateFlow<FenveTixDetailModel?>(null)

    // 事件流
    val eventFlow = MutableSharedFlow<EventModel>()

    /** The event flow under the name the pages collect it by (e.g. "call_waiter_update_record"). */
    val events: MutableSharedFlow<EventModel>
        get() = eventFlow

    /** The call-waiter panel is showing (opened from the home header or by a new request). */
    val dialogVisible = MutableStateFlow(false)

    @JvmName("pendingCountFlow")
    fun getPendingCount(): MutableStateFlow<Int> = pendingCount
}
