package com.fensaren.module_checkout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes, handing every value to BillEventCollector.
 */
suspend fun CoroutineScope.collectEventCollector(flow: Flow<Any?>, activity: BillActivity) = flow.collect(BillEventCollector(this@collectEventCollector, activity))
