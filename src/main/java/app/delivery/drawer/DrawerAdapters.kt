package app.delivery.drawer

import android.content.Context
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

// The order detail drawer's calls under the names its actions use.

internal fun DeliveryOrderDetailViewModel.setOrderNo(orderNo: String) {
    this.orderNo = orderNo
}

internal fun DeliveryOrderDetailViewModel.setPrinting(printing: Boolean) {
    isPrinting = printing
}

/** Keeps the order whose cancel reason is asked for next. */
internal fun DeliveryOrderDetailViewModel.setRefundReason(orderId: String) {
    refundReasonText = orderId
}

internal suspend fun AppCache.saveBool(app: Context, key: String, value: Boolean) = saveBool(app, key, value)

/** Marks the order ready once the ready dialog is confirmed. */
internal object ReadyOrderCheckLambda {
    fun dispatchSubmit(
        viewModel: DeliveryOrderListViewModel,
        model: DeliveryOrderDetailModel,
        onConfirmed: (() -> Unit)?,
        onDismissed: (() -> Unit)?,
    ) = viewModel.placeOrder(
        orderId = model.orderId,
        platformOrderId = model.platformOrderId,
        platform = model.platform,
        deliveryMethod = model.deliveryMethod,
        onSuccess = onConfirmed,
        onFailure = onDismissed,
    )
}

/** Completes the order through the list (status "complete"), then the callbacks run. */
internal object OrderCompletionHelper {
    fun completeOrder(
        listViewModel: DeliveryOrderListViewModel,
        orderDetail: DeliveryOrderDetailModel,
        onConfirm: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    ) = listViewModel.completeOrder(orderDetail.orderId, onConfirm, onDismiss)
}

/** A dish line of the product list, with its price shown. */
@androidx.compose.runtime.Composable
internal fun ProductItem(dishesItem: com.fensaren.module_delivery.common.model.DishesItemVO, isShowPrice: Boolean) =
    com.fensaren.module_delivery.common.ui.order_detail.ProductItem(productItem = dishesItem)

/** Accepts the GoFood order on GoFood. */
internal fun com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel.acceptOrder(detail: DeliveryOrderDetailModel) =
    confirmOrder(detail.platformOrderId, detail.orderSource, "to_accept", null, null)

/** Accepts the ShopeeFood order on ShopeeFood. */
internal fun com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel.acceptOrder(detail: DeliveryOrderDetailModel) =
    confirmOrder(detail.platformOrderId, detail.orderSource, null, null)

/**
 * An own online order's action from the detail's footer: cancelling a paid order needs
 * [isRefundAllowed]; with [payOrFinishHandler] a checkout opens the payment there.
 */
internal fun com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel.handleOrderAction(
    action: String,
    orderDetail: DeliveryOrderDetailModel,
    isRefundAllowed: Boolean = false,
    isSelfDeliveryAvailable: Boolean = false,
    uberDeliveryPlatformName: String = "",
    simpleReceiptPrintCancelCallback: (() -> Unit)? = null,
    onOrderStateChange: (() -> Unit)? = null,
    onShowNotifyCourierFragment: (() -> Unit)? = null,
    payOrFinishHandler: (() -> Unit)? = null,
) {
    if (action == app.delivery2.DeliveryActions.checkout && payOrFinishHandler != null) {
        payOrFinishHandler()
        return
    }
    handleOrderAction(
        action = action,
        detail = orderDetail,
        skipRefundCheck = isRefundAllowed,
        showStatusText = isSelfDeliveryAvailable,
        callCourierMethod = uberDeliveryPlatformName,
        onCancel = simpleReceiptPrintCancelCallback,
        onSuccess = onOrderStateChange,
        onPrinted = onShowNotifyCourierFragment,
    )
}

/** Opens the order's payment (or finishes this screen), see [PayOrFinishLambda]. */
internal fun android.app.Activity.startOrderPayment(orderDetail: DeliveryOrderDetailModel) =
    PayOrFinishLambda(orderDetail, this).invoke()
