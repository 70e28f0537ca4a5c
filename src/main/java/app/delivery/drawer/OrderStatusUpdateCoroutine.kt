/*
 * Prepares the order detail state for a status update once the platform pre-checks allow it. For a
 * registered platform, a true from either check ends the call with no state change. GoFood orders
 * put the GoFood view model into processing. Veltalia and Uber Eats orders enable self-delivery
 * state and pass the orderId to setRefundReason. Any other platform changes nothing.
 */
package app.delivery.drawer

import app.veltalia.beforeOperationOrder
import app.veltalia.beforeUpdateOrder
import app.delivery.PlatformRegistry
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel

suspend fun OrderStatusUpdateCoroutine(
    model: DeliveryOrderDetailModel,
    goFoodOperationViewModel: GoFoodOperationViewModel,
    deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel
) {
    // Platform pre-checks; stop when either returns true
    if (PlatformRegistry.supportedPlatforms().contains(model.platform)) {
        if (beforeOperationOrder(model.platform)) return
        if (beforeUpdateOrder(model.platform, model.platform_merchant_id ?: "")) return
    }
    val platform = model.platform
    if (platform == Platform.gofood.name) {
        goFoodOperationViewModel.setProcessing(true)

    } else if (platform == Platform.veltalia.name || model.platform == Platform.ubereats.name) {
        deliveryOrderDetailViewModel.selfDeliveryEnabledState.value = true
        deliveryOrderDetailViewModel.setRefundReason(model.orderId)
    }
}
