/*
 * Collects the flow until it completes, passing every value to a
 * TableFragmentCollectEvent8Collector built from the scope and fragment.
 */
package com.fensaren.module_table.ui.tableList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class TableFragmentCollectEvent8(private val flow: Flow<Any?>, private val fragment: TableFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(TableFragmentCollectEvent8Collector(scope, fragment))
    }
}
