/*
 * Collects a flow of cached JSON strings as models of reified T, parsing each element through
 * ModelFlowCollector.
 */
package com.fensaren.module_common.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun <reified T> Flow<*>.collectModel(
    defaultValue: T?,
    collector: FlowCollector<T>
) {
    // Reified T supplies the runtime class that Gson parses into.
    val modelCollector = ModelFlowCollector(collector, defaultValue, T::class.java)
    @Suppress("UNCHECKED_CAST")
    (this as Flow<String?>).collect(modelCollector)
}
