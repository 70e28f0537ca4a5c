/*
 * Copies an OrderQuantityModel into the view model's quantities list; as a (OrderQuantityModel) ->
 * Unit, an instance can be passed wherever such a callback is expected.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_delivery.order_list.model.OrderQuantityModel

class OrderQuantityUpdater(
    private val viewModel: DeliveryOrderListViewModel,
) : (OrderQuantityModel) -> Unit {

    override fun invoke(orderQuantity: OrderQuantityModel) {
        updateOrderCounts(orderQuantity)
    }

    private fun updateOrderCounts(orderQuantity: OrderQuantityModel) {
        val quantities = viewModel.quantities
        // Clearing first leaves exactly five entries, from index 0 (to accept) through index 4
        // (out for delivery).
        quantities.clear()
        quantities.add(orderQuantity.toAcceptQuantity)
        quantities.add(orderQuantity.upcomingQuantity)
        quantities.add(orderQuantity.preparingQuantity)
        quantities.add(orderQuantity.readyQuantity)
        quantities.add(orderQuantity.outOfDeliveryQuantity)
    }
}
