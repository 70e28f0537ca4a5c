/*
 * Treats each emitted value as CustomData. It refreshes the table named by table_id, or by
 * new_order_table_id when table_id is empty, and resets the table state when both are empty. It
 * then appends order_id to TableOrderCache.orders under that same id. Each value is logged first
 * when DebugFlags is on, and any exception is logged, not thrown.
 */
package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import cache.TableOrderCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.runtime.mutableStateListOf

class TableFragmentCollectEvent8Collector(private val scope: CoroutineScope, private val fragment: TableFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebugEnabled()) {
            val debugValue = when (value) {
                is EventModel -> value.event ?: ""
                else -> value.toString()
            }
            LogUtils.log("DEBUG.collected","<-- collected $debugValue in ${LogUtils.buildCallStack()}", printToConsole = true)
        }
        try {
            
            // A null or non-CustomData value throws here, so neither the refresh nor the cache
            // step runs, and the catch below logs it.
            val order_id = (value as CustomData)
            // A non-empty table_id always wins. Example: table_id "" with new_order_table_id "T5"
            // calls refreshTable(["T5"]) and caches the order under "T5".
            if(order_id.table_id.isNotEmpty()) {
                fragment.tableViewModel.refreshTable(listOf(order_id.table_id))
            } else if(order_id.new_order_table_id.isNotEmpty()) {
                fragment.tableViewModel.refreshTable(listOf(order_id.new_order_table_id))
            } else {
                fragment.tableViewModel.resetTableState()
            }
            
            // Remember the order under its table, creating the table's list on first use
            val cacheKey = if(order_id.table_id.isNotEmpty()) order_id.table_id else order_id.new_order_table_id
            // Both branches append without checking, so the list can hold the same order_id more
            // than once.
            if(TableOrderCache.orders[cacheKey] == null) {
                // Keyed by the same table id that was refreshed; empty only when both ids are empty.
                TableOrderCache.orders[cacheKey] = mutableStateListOf<String>()
                (TableOrderCache.orders[cacheKey])?.add(order_id.order_id)
            } else {
                (TableOrderCache.orders[cacheKey])?.add(order_id.order_id)
            }
        } catch (e: Exception) {
            // Because the exception is logged and not rethrown, emit returns normally and the next
            // emitted value is still handled.
            LogUtils.log("Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
