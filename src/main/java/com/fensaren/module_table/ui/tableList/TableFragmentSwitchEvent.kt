/*
 * Emits one EventModel, main_event_table_display_method_switch with false, to
 * ToastManager.eventFlow through emitWithDebugLog.
 */
package com.fensaren.module_table.ui.tableList

import app.common.ui.ToastManager
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel

class TableFragmentSwitchEvent() {
    suspend operator fun invoke() {
        ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_table_display_method_switch", false))

    }
}
