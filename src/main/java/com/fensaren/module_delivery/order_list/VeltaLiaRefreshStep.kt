package com.fensaren.module_delivery.order_list

import veltalia.VeltaLiaAccountState

class VeltaLiaRefreshStep(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun refresh() {
        // Returns without any request when no VeltaLia account is logged in.
        if (!VeltaLiaAccountState.isLoggedIn()) return

        val repository = model.veltaLiaRepository

        repository.getUpcomingOrderList()
        repository.getPrepareAndReadyList()
        repository.getHistoryOrderList()
    }
}
