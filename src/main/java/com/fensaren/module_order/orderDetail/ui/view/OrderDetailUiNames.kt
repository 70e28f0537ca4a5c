package com.fensaren.module_order.orderDetail.ui.view

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.preAuthCancelCoroutine
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.launch

/*
 * Names the order detail's views call, pointed at the members / pieces that do the work.
 */

/**
 * Cancels (voids) the bar tab [barTabId]'s pre-auths (preAuthCancelCoroutine): [onStatus] gets the
 * loading text, [onSuccess] runs once voided, [onError] gets the failure text. The backend voids
 * them on the terminal of the shop's pre-auth payment method, so [paymentMethod] and
 * [onConnectFailed] are not needed here.
 */
fun BillViewModel.cancelPreAuth(
    onStatus: (String) -> Unit,
    context: Context,
    barTabId: String,
    preAuthList: List<PreAuthListItemModel>,
    paymentMethod: String,
    onConnectFailed: () -> Unit,
    onError: (String) -> Unit,
    onSuccess: () -> Unit,
) {
    viewModelScope.launch {
        preAuthCancelCoroutine(preAuthList, onSuccess, this@cancelPreAuth, onStatus, barTabId, onError)
    }
}

/** Reports the terminal's pre-auth to the bar tab under the dialog's argument names. */
fun OrderBaseViewModel.barTabPreAuthOperate(activity: Context, it: PaxEcrPayingModel, result: PaxSiPayResponseModel) =
    barTabPreAuthOperate(activity, it, result)

/** The staff member who took the order. */
val com.fensaren.data.order.model.detail_v2.OrderDetailModel.employee get() = user

/** A split checkout of the order is going on (its bills are being paid one by one). */
val com.fensaren.data.order.model.detail_v2.OrderDetailModel.hasOngoingSplitCheckoutBill: Boolean
    get() = flag?.is_split_checkout == true

/** The order can be handed to another staff member: it was taken by one ([userId]). */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.canOpenBarTab(userId: String?): Boolean = !userId.isNullOrEmpty()

/** Opens the staff picker to hand the order over (openOrderForEmployee). */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.openBarTab() {
    orderDetail.value?.let { openOrderForEmployee(it.employee?.user_id ?: "", it.orderId) }
}

/** Temporary table QR codes are on for the shop. */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.canGenerateTemporaryCode(): Boolean = isTableQrCodeEnabled.value

/** The order type picker is shown (several types to choose from). */
val com.fensaren.module_order.orderDetail.OrderDetailViewModel.isRefundable get() = selectOrderTypeDialogVisible

/** The CRM pickers filter by the order's customer panel. */
fun com.fensaren.module_crm.CRMViewModel.setFilterState(source: com.fensaren.module_order.orderDetail.OrderCustomerSource) =
    setFilterState(source.customerScreenState())

/** When the round was sent (0 when unknown). */
val com.fensaren.data.order.model.detail_v2.SubOrderModel.createAt: Long get() = create_at ?: 0L

/** Prints the selected round ([isSubOrder]) or the whole order. */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.printOrder(isSubOrder: Boolean) = printOrder(isSplitBill = isSubOrder)

/** Prints the chosen dishes again (kitchen reprint); [isSubOrder]: they come from a round. */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.printDishesItems(
    items: List<com.fensaren.data.order.model.detail_v2.DishesItem>,
    isSubOrder: Boolean,
) = printDishesItems(items, true, "reprint")

/** The label of the order's next status step (ready, pick up, hand over, ...). */
val com.fensaren.module_order.orderDetail.OrderDetailViewModel.actionButtonText get() = nextActionText

/** Moves the order to its next status step. */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.onActionButtonClick() = onOrderOperation()

/** Checkout (new rounds must be confirmed first). */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.onCheckoutClick() = orderedCheckout()

/** Confirms every new round of the order. */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.confirmAllSubOrders() = subOrderConfirmAll()

/** The text state holds some text. */
fun androidx.compose.runtime.MutableState<String>.isNotEmpty(): Boolean = value.isNotEmpty()

/** Changes whenever a cart line is added, removed, moved to another seat or its quantity changes. */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.getCartUpdateState(): androidx.compose.runtime.State<Int> =
    androidx.compose.runtime.derivedStateOf { cartItems.map { it.seatNumber to it.saleNum.value }.hashCode() }

/** The seat dishes are added to (seat mode). */
fun com.fensaren.module_order.orderDetail.OrderDetailViewModel.getSaleNum(): androidx.compose.runtime.MutableState<Int> = saleNumState

/** A cart line with its divider flag named showBottomDivider. */
@androidx.compose.runtime.Composable
fun NewShopCartListItemView(
    shopCartModel: com.fensaren.module_order.common.model.ShopCartModel,
    viewModel: com.fensaren.module_order.common.view_model.OrderBaseViewModel,
    showBottomDivider: Boolean,
) = com.fensaren.module_order.common.view.NewShopCartListItemView(shopCartModel, viewModel, showBottomDivider)
