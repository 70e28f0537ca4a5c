/*
 * Chooses what happens after a pay-or-finish action from the shop's order-flow setting and the
 * order's delivery method.
 */
package app.delivery.drawer

import android.app.Activity
import app.order.route.OrderNavigator
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.orderStatus.OrderMode
import app.common.util.ShopUtil

class PayOrFinishLambda(
    private val orderDetail: DeliveryOrderDetailModel,
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        val orderMode = ShopUtil.orderStatusFlowSetting?.let {
            ShopUtil.toOrderMode(it, orderDetail.deliveryMethod)
        } ?: OrderMode.SIMPLE
        // An order that is not simple and whose paidStatus is anything other than exactly "paid"
        // is sent to the to_pay detail screen before the activity closes. A non-simple paid order
        // does nothing at all.
        if (orderMode != OrderMode.SIMPLE && orderDetail.paidStatus != "paid") {
            OrderNavigator.openOrderDetail(
                code = "",
                type = "to_pay",
                orderId = orderDetail.orderId,
                orderId1 = "",
                orderNo = orderDetail.mealNumber,
                ignoreDeliveryMethod = false,
                deliveryMethod = orderDetail.deliveryMethod,
                orderSource = orderDetail.orderSource,
                frontStatus = ""
            )
            activity?.finish()
        }
        // In SIMPLE mode the activity closes without any navigation, whatever the payment state.
        if (orderMode == OrderMode.SIMPLE) {
            activity?.finish()
        }
    }
}
