/*
 * Adapts each upstream value, cast to String, into a formatted money amount. A string that isn't a
 * valid Long, including one out of range, emits "" instead.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.MoneyFormatter

internal class BillViewModelSpecialMapFlowCollector<T>(
    val downstream: kotlinx.coroutines.flow.FlowCollector<String>,
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit(
        (value as String).toLongOrNull()?.let { MoneyFormatter.formatNumber(it) } ?: ""
    )
}
