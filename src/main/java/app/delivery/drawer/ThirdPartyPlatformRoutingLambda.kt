/*
 * Runs the platform's pre-update and pre-operation checks for a third-party order, then sets the
 * view-model state that belongs to that platform. Platforms outside the registry skip the checks
 * but still reach the per-platform branch.
 */
package app.delivery.drawer

import app.veltalia.beforeOperationOrder
import app.veltalia.beforeUpdateOrder
import app.delivery.PlatformRegistry
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel

class ThirdPartyPlatformRoutingLambda(
    private val orderDetail: DeliveryOrderDetailModel,
    private val viewModel: DeliveryOrderDetailViewModel,
    private val goFoodViewModel: GoFoodOperationViewModel
) {
    operator suspend fun invoke() {
        if (PlatformRegistry.supportedPlatforms().contains(orderDetail.platform)) {
            // The || operator short-circuits, so beforeOperationOrder runs only when
            // beforeUpdateOrder returns false. A null merchant id is passed as an empty string.
            if (beforeUpdateOrder(orderDetail.platform) ||
                beforeOperationOrder(orderDetail.platform, orderDetail.platform_merchant_id ?: "")
            ) {
                // When either check returns true, no view-model state below is changed.
                return
            }
        }
        // Platforms are matched by enum name. Any platform other than these three leaves all state
        // unchanged.
        if (orderDetail.platform == Platform.shopeefood.name) {
            viewModel.printAllowedState.value = true
        } else if (orderDetail.platform == Platform.gofood.name) {
            goFoodViewModel.setProcessing(true)
        } else if (orderDetail.platform == Platform.wolt.name) {
            viewModel.selfDeliveryEnabledState.value = true
            // Wolt turns on self-delivery and then sets the refund reason using the order id.
            viewModel.setRefundReason(orderDetail.orderId)
        }
    }
}
