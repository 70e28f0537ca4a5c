/*
 * Resets the detail view model for this order in a fixed order: it sets the order number, clears
 * the status text, then turns printing on.
 */
package app.delivery.drawer

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

class OrderResetLambda(
    private val viewModel: DeliveryOrderDetailViewModel,
    private val orderDetail: DeliveryOrderDetailModel
) : () -> Unit {
    override fun invoke() {
        viewModel.apply {
            setOrderNo(this@OrderResetLambda.orderDetail.orderId)
            statusTextState.value = ""
            setPrinting(true)
        }
    }
}
