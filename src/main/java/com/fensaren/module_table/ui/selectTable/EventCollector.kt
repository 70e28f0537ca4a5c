/*
 * Handles every value the table view model emits on this screen. With debug flags on, it logs the
 * value first. An EventModel whose event is "event_success" has its data map turned into a result
 * Intent, and the activity is closed. Any exception inside the handler is logged rather than
 * rethrown.
 */
package com.fensaren.module_table.ui.selectTable

import android.app.Activity
import android.content.Intent
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/**
 * Returns the selected table and diner count as the activity result once the view model reports success.
 */
internal class EventCollector(
    private val scope: CoroutineScope,
    private val activity: SelectTableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Debug logging names an EventModel by its event string, or by "" when that is null, and
        // names any other value by toString().
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) {
                value.event ?: ""
            } else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $event in ${LogUtils.buildCallStack()}", socket = true)
        }

        try {
            // A non-null value that is not an EventModel makes this cast throw, and the catch
            // below logs it, so emit returns normally and collection continues.
            val event = value as EventModel?
            when {
                event != null && event.event == "event_success" -> {
                    val intent = Intent()
                    // If data is not a map, this is null, and the intent then carries table_id ""
                    // and a null diner count.
                    val data = event.data as? Map<String, Any>
                    val tableId = data?.get("table_id")?.toString() ?: ""
                    intent.putExtra("table_id", tableId)
                    // A diner count stored as any type other than Int, such as a Long 4, is sent
                    // as null.
                    intent.putExtra("number_of_diners", data?.get("number_of_diners") as? Int)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
