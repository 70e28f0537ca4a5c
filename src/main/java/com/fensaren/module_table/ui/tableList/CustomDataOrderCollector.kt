/*
 * Reacts to each CustomData value from a flow by refreshing its table, or all tables, through the
 * activity's tableViewModel. It then adds the value's order_id to that table's list in the shared
 * TableOrderCache.ordersByTable. Any failure is logged in the catch and not rethrown, so
 * collection goes on.
 */
package com.fensaren.module_table.ui.tableList

import androidx.compose.runtime.mutableStateListOf
import app.log.LogUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import cache.TableOrderCache

class CustomDataOrderCollector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // A value that is not CustomData, null included, throws here and goes to the catch, so
            // nothing is refreshed or cached for it.
            value as CustomData
            if (value.table_id.isNotEmpty())
                activity.tableViewModel.refreshTable(listOf(value.table_id))
            else if (value.new_order_table_id.isNotEmpty())
                activity.tableViewModel.refreshTable(listOf(value.new_order_table_id))
            else
                activity.tableViewModel.reloadTables()

            // The key follows the same preference as the refresh: table_id when set, otherwise
            // new_order_table_id.
            val tableKey = if (value.table_id.isNotEmpty()) value.table_id else value.new_order_table_id
            // The list is created the first time a key is seen; later values append to it, so a
            // repeated order_id appears twice.
            if (TableOrderCache.ordersByTable[tableKey] == null) {
                TableOrderCache.ordersByTable[tableKey] =
                    mutableStateListOf()
                TableOrderCache.ordersByTable[tableKey]?.add(value.order_id)
            } else {
                TableOrderCache.ordersByTable[tableKey]?.add(value.order_id)
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception", mapOf(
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
