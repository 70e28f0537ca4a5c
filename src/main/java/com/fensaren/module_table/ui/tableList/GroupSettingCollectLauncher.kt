/*
 * Suspends until the flow completes, passing every value to one GroupSettingCollector.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectGroupSetting(flow: Flow<Any?>, activity: TableActivity) {
    flow.collect(GroupSettingCollector(this, activity))
}
