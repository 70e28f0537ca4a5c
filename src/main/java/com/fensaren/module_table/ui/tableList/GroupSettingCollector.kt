/*
 * Reacts to each value from a flow by logging it in debug builds, then reloading the activity's
 * table without a loading indicator and showing a short toast. A value that is neither null nor a
 * String fails the cast, so the reload and toast are skipped and the failure is logged.
 */
package com.fensaren.module_table.ui.tableList

import debug.DebugFlags
import app.log.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class GroupSettingCollector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val evStr = if (value is EventModel) value.event.orEmpty() else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $evStr in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // The flow is expected to emit strings; anything else ends up in the catch below
            value as String?
            activity.tableViewModel.reloadTable(showLoading = false)
            ToastUtils.showShort("Table group setting updated !")
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so emit returns normally and the flow goes
            // on delivering later values.
            LogUtils.log("Exception", buildMap {
                put("func", "collectWithLifecycle")
                put("exception", e.javaClass.simpleName)
                put("msg", e.message ?: "null")
                put("data1", value?.let { it::class.java.simpleName } ?: "null")
                put("data2", if (value is EventModel) value.event else value.toString())
                put("stackTrace", LogUtils.buildCallStack())
            })
        }
    }
}
