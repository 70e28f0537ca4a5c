package com.fensaren.module_checkout.view_model

/** Maps each numeric string of the upstream flow to a formatted amount, anything else to an empty string. */
internal class BillViewModelSpecialMapFlow(val upstream: kotlinx.coroutines.flow.Flow<Any?>) :
    kotlinx.coroutines.flow.Flow<String> {
    /**
     * Each call to collect subscribes to upstream again, so nothing is shared between collectors.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) =
        upstream.collect(BillViewModelSpecialMapFlowCollector(collector))
}
