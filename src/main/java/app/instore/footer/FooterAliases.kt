package app.instore.footer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.order.route.OrderNavigator
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

/*
 * The detail view models under the names the in-store detail footer uses.
 */

internal val OrderDetailViewModel.eInvoiceSetting
    get() = getEInvoiceSetting()

/** Set to show the cancel (reject) dialog of the order. */
internal var OrderDetailViewModel.autoRefund: Boolean
    get() = isAutoRefund
    set(value) {
        isAutoRefund = value
    }

/**
 * Moves the order on to its next status. A waiting order is accepted instead, and then its detail
 * page (where it can be modified) is opened.
 */
internal fun OrderDetailViewModel.orderOperation(onOperationSuccess: () -> Unit, onOpenOrderModifyReason: () -> Unit) =
    onOrderOperation(onCompleted = onOperationSuccess, onAcceptCompleted = onOpenOrderModifyReason)

/** The label of the submit button: the order's next status step. */
internal val OrderBaseViewModel.submitButtonText: MutableState<String>
    get() = (this as? OrderDetailViewModel)?.getOrderStatusText() ?: mutableStateOf("")

/** Opens the ordering page of an unpaid order ("to_pay") so it can be changed. */
internal fun OrderNavigator.openOrderDetail(
    orderTag: String,
    from: String,
    id: String,
    type: String?,
    associatedOrderId: String,
    pickupCode: String,
    isCreateToOldOrderPage: Boolean,
    fastfoodPickupCode: String,
    orderOrigin: String?,
) = openOrderDetail(
    tableNum = orderTag,
    status = from,
    orderId = id,
    pickUpCode = fastfoodPickupCode.ifEmpty { pickupCode },
    isTableOrder = false,
    orderType = type ?: "",
    origin = orderOrigin ?: "",
)
