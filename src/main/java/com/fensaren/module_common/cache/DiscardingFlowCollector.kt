/*
 * A flow collector whose emit accepts each value and discards it.
 */
package com.fensaren.module_common.cache

import kotlinx.coroutines.flow.FlowCollector

class DiscardingFlowCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
    }
}
