package com.fensaren.orderpin.main.ui

import app.common.ui.ToastManager
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Confirms the customer display's bill message: the display leaves the paid page and goes back to
 * its idle page ("main_event_close_bill_success", see RefreshScreen2EventCollector).
 */
object MainActivityConfirmAction : () -> Unit {
    override fun invoke() {
        CoroutineScope(Dispatchers.Main).launch {
            ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_close_bill_success"))
        }
    }
}
