/*
 * On retry, reloads only upcoming VeltaLia orders, and only when a VeltaLia account is logged in.
 */
package com.fensaren.module_delivery.order_list

import veltalia.VeltaLiaAccountState

class VeltaLiaRetryStep(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun retry() {
        if (!VeltaLiaAccountState.isLoggedIn()) return

        model.veltaLiaRepository.getUpcomingOrderList()
    }
}
