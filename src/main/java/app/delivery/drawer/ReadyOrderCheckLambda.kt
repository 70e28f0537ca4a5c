/*
 * Decides how marking a delivery order ready proceeds. For a platform listed in PlatformRegistry
 * it first runs the before-update and before-operation hooks, and either can end the flow by
 * returning true. It then reads a cached flag and either places the order at once or shows a
 * confirm dialog whose checkbox and confirm action share one mutable state. submitOrder is the
 * single path to viewModel.placeOrder here.
 */
package app.delivery.drawer

import androidx.compose.runtime.mutableStateOf
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import app.veltalia.beforeOperationOrder
import app.veltalia.beforeUpdateOrder
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import kotlinx.coroutines.CoroutineScope
import app.delivery.PlatformRegistry

suspend fun readyOrderCheckLambda(
    model: DeliveryOrderDetailModel,
    viewModel: DeliveryOrderListViewModel,
    onSuccess: () -> Unit,
    onFailure: () -> Unit,
    scope: CoroutineScope
) {
    // 如果是平台订单，在出单前先尝试更新和操作订单
    if (PlatformRegistry.supportedPlatforms().contains(model.platform)) {
        // 先尝试更新订单，返回 true 时停止后续操作
        if (beforeUpdateOrder(model.platform)) {
            return
        }
        // 再尝试操作订单（Operation），返回 true 时停止后续操作
        if (beforeOperationOrder(model.platform, model.platform_merchant_id ?: "")) {
            return
        }
    }
    // Defaults to false when nothing is cached, so the confirm dialog is shown on first use.
    val needDialog = AppCache.getBool(Utils.getApp(), "ready_online_order_need_dialog", false)
    // Wrapped in a state so the dialog checkbox and ReadyOrderConfirmAction read and change the
    // same value.
    val needDialogState = mutableStateOf(needDialog)
    if (needDialogState.value) {
        submitOrder(viewModel, model, onSuccess, onFailure)
    } else {
        ToastManager.showDialog(
            CommonConfirmParams(
                title = StringResUtils.getStringResource(R.string.order_ready),
                content = StringResUtils.getStringResource(R.string.is_order_ready),
                onConfirm = ReadyOrderConfirmAction(
                    scope,
                    needDialogState,
                    viewModel,
                    model,
                    onSuccess,
                    onFailure,
                ),
                bottomView = {
                    ReadyDialogContent(
                        state = needDialogState,
                    )
                }
            )
        )
    }
}

/**
 * Forwards the order's id, platform order id, platform and delivery method to placeOrder, and
 * passes both callbacks through unchanged.
 */
private fun submitOrder(
    viewModel: DeliveryOrderListViewModel,
    model: DeliveryOrderDetailModel,
    onSuccess: () -> Unit,
    onFailure: () -> Unit,
) {
    viewModel.placeOrder(
        orderId = model.orderId,
        platformOrderId = model.platformOrderId,
        platform = model.platform,
        deliveryMethod = model.deliveryMethod,
        onSuccess = onSuccess,
        onFailure = onFailure,
    )
}
