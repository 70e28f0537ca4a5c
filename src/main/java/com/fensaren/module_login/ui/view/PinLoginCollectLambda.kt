package com.fensaren.module_login.ui.view

import androidx.compose.runtime.MutableState
import event.EventBusHolder
import kotlinx.coroutines.CoroutineScope

// Collects the shared event stream until the launching scope is cancelled.
class PinLoginCollectLambda(
    private val onSuccess: () -> Unit,
    private val loadingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends this coroutine. Each invocation wraps the same onSuccess and
        // loadingState in a new collector.
        EventBusHolder.eventFlow.collect(PinLoginEventCollector(onSuccess, loadingState))
    }
}
