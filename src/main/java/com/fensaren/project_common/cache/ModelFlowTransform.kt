package com.fensaren.project_common.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decodes each JSON string from [upstream] into [T], emitting [defaultValue] for empty values.
 */
internal suspend inline fun <reified T> FlowCollector<T>.collectModel(upstream: Flow<*>, defaultValue: Any?) {
    // T::class.java drops type arguments, so a generic T such as List<X> decodes without X.
    upstream.collect(ModelFlowCollector(this, defaultValue, T::class.java))
}
