package app.delivery.drawer

import androidx.compose.runtime.Composable
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel

/*
 * The accept calls of the order detail drawer, under the argument names it uses: the platform's
 * own order id, and onShow for "the accept did not go through, show the drawer again".
 */

internal fun ShopeeOperationViewModel.confirmOrder(
    platformOrderId: String,
    orderSource: String,
    onSuccess: (() -> Unit)?,
    onShow: (() -> Unit)?,
) = confirmOrder(orderId = platformOrderId, orderSource = orderSource, onSuccess = onSuccess, onFailure = onShow)

internal fun GoFoodOperationViewModel.confirmOrder(
    platformOrderId: String,
    pastOrderSource: String,
    status: String,
    onSuccess: (() -> Unit)?,
    onShow: (() -> Unit)?,
) = confirmOrder(
    orderId = platformOrderId,
    orderSource = pastOrderSource,
    filter = status,
    onSuccess = onSuccess,
    onFail = onShow,
)

internal fun DeliveryOrderListViewModel.uberConfirmOrder(
    orderId: String,
    orderSource: String,
    onSuccess: (() -> Unit)?,
    onShow: (() -> Unit)?,
) = uberConfirmOrder(orderId = orderId, orderSource = orderSource, onSuccess = onSuccess, onError = onShow)

/** The "never prompt again" checkbox with its change callback named onCheckedChange. */
@Composable
fun NeverPromptAgainCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, marker: Unit = Unit) =
    NeverPromptAgainCheckbox(checked = checked, onChange = onCheckedChange)

/**
 * Opens the order detail page of an online order: [type] is the page's starting status (e.g.
 * "to_pay"), [orderNo] the meal number shown as pickup code, [deliveryMethod] the order type and
 * [orderSource] its origin. [frontStatus] is not used by the page.
 */
internal fun app.order.route.OrderNavigator.openOrderDetail(
    code: String,
    type: String,
    orderId: String,
    orderId1: String,
    orderNo: String,
    ignoreDeliveryMethod: Boolean,
    deliveryMethod: String,
    orderSource: String,
    frontStatus: String,
) = openOrderDetail(
    tableNum = code,
    status = type,
    orderId = orderId,
    tableId = orderId1,
    pickUpCode = orderNo,
    isTableOrder = ignoreDeliveryMethod,
    orderType = deliveryMethod,
    origin = orderSource,
)
