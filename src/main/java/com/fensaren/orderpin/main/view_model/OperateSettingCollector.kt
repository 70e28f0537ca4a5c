/*
 * Flow collector that refreshes the work bench view model whenever an EventModel with event
 * "operate_setting" arrives, logging any failure instead of throwing it.
 */
package com.fensaren.orderpin.main.view_model

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class OperateSettingCollector(
    private val scope: CoroutineScope,
    private val viewModel: V2WorkBenchViewModel
) : FlowCollector<Any?>
{
    override suspend fun emit(value: Any?) {
        try {
            // Nullable cast: a null value passes through and matches nothing, while a
            // non-EventModel value throws ClassCastException, which the catch logs.
            val event = value as EventModel?
            if (event?.event == "operate_setting") {
                viewModel.refresh()
            }
        } catch (e: Exception) {
            // Logs the value's type and event text, so collection goes on with the next value.
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
