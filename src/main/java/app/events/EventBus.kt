package app.events

import kotlinx.coroutines.flow.MutableSharedFlow

// ─── 全局事件总线 ─────────────────────────────────────────────────────────────
object EventBus {
    // 事件系统：MutableSharedFlow = 可发射新值的响应流
    val events = MutableSharedFlow<String>()
}
