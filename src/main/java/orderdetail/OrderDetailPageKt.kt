/*
 * Builds the order detail screen in Jetpack Compose and the permission dialogs used to cancel a
 * dish or a whole order, all driven by MutableState flags on OrderDetailViewModel. Each PIN-code
 * dialog shows a summary, sends key presses to inputPinCode and deletePinCode, and on confirm
 * joins pinCodeList into one string for the cancel call. Tapping the amount in a PIN dialog sets a
 * second flag that opens a read-only detail table, and dismissing that table clears the flag
 * again. The page lays out navigation, the dish area and the cart, then adds overlays and dialogs
 * as later children of the outer Box, so each one is drawn above those declared before it.
 */
package orderdetail

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.module_checkout.R as CheckoutR
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import com.fensaren.module_common.ui.view.dialog.CancelReasonDialog
import com.fensaren.module_common.ui.view.dialog.CommonDialog
import com.fensaren.module_common.ui.view.dialog.ConfirmDiscountDialog
import com.fensaren.module_common.ui.view.dialog.CountPickerDialog
import com.fensaren.module_common.ui.view.dialog.CustomerSessionDialog
import com.fensaren.module_common.ui.view.dialog.ShopVersionDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.CommonOrderOverlay
import com.fensaren.module_order.common.view.CommonOrderSidebar
import com.fensaren.module_order.common.view.SelectDishAttrView
import com.fensaren.module_order.common.view.WeightInputDialog
import com.fensaren.module_order.common_order.CommonOrderGiftCardView
import com.fensaren.module_order.common_order.view.CommonDishCategoryView
import com.fensaren.module_order.common_order.view.CommonDishListView
import com.fensaren.module_order.common_order.view.CommonOrderHeaderView
import com.fensaren.module_order.common_order.view.CommonOrderTableBody
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.isSelfDeliveryNotFromMerchant
import com.fensaren.module_order.orderDetail.isSelfPickUp
import com.fensaren.module_order.orderDetail.ui.view.BarTabDialogView
import com.fensaren.module_order.orderDetail.ui.view.BarTabDialogViewInOrderDetail
import com.fensaren.module_order.orderDetail.ui.view.KitchenBusyDialog
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailNavigationView
import com.fensaren.module_order.orderDetail.ui.view.ToConfirmOrderDetailView
import com.fensaren.module_order.orderDetail.ui.view.orderDetailReturnView
import com.fensaren.module_order.orderDetail.ui.view.orderDetailShopCartView

import app.order.dialog.DishDisplaySettingDialog
import app.order.dialog.OrderActionBar
import app.order.dialog.OrderHeader

import app.common.util.MoneyFormatter

import com.fensaren.module_common.ext.orFalse

import app.common.theme.AppColors
import app.common.theme.AppColors2
import theme.AppTypography

import permission.PermissionDetailDialog
import dialog2.PermissionPinCodeDialog

import progress.ProgressIndicator

import topbar.TopBar

/**
 * Read-only table for the dish being cancelled: a header row, then one row with the dish name, the
 * count seatNumber2 and the total price. It is opened by the amount link in CheckPermissionDialog,
 * which sets isPriceChangeAllowed. The dismiss lambda clears viewModel.isPriceChangeAllowed
 * directly rather than isShow, so opening and closing only line up because OrderDetailPage passes
 * that same state as isShow.
 */
@Composable
fun CheckCancelItemDetailDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (isShow.value.orFalse())
        PermissionDetailDialog(
            {
                Row(
                    Modifier.background(AppColors2.panelBackground(), shape = RoundedCornerShape(4.dp))
                        .height(42.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(
                        text = stringResource(R.string.permission_items),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                    Text(
                        text = stringResource(R.string.permission_qty),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                    Text(
                        text = stringResource(CheckoutR.string.permission_discount),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                }
                Row(Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top){
                    Text(
                        text = "${viewModel.selectedDish.value?.spuName}",
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText()),
                        maxLines = 1,
                    )
                    // The total is the unit sale price times seatNumber2, formatted by
                    // MoneyFormatter; for example a price of 250 with seatNumber2 = 3 formats 750.
                    // The text is empty when there is no selected dish, no fare or price, or
                    // seatNumber2 is null.
                    val price = viewModel.selectedDish.value?.fare?.item_sale_price?.let {
                        if(viewModel.seatNumber2 != null){
                            MoneyFormatter.formatMoney(it * viewModel.seatNumber2!!)
                        }else{
                            ""
                        }
                    }?:""
                    // The quantity column shows the same seatNumber2 that multiplies the price, so
                    // the count and the total stay consistent.
                    Text(
                        text = viewModel.seatNumber2.toString(),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText()),
                    )
                    Text(
                        text = price,
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText()),
                        maxLines = 1,
                    )
                }
            },
            {
                // Only this overlay closes; the PIN dialog underneath stays open with its entered
                // digits.
                viewModel.isPriceChangeAllowed.value = false
            }
        )
}

/**
 * Read-only table for a whole-order cancellation, showing meal number, unpaid amount and who
 * placed the order. It opens when the amount link in CheckCancelPermissionDialog sets
 * isKitchenPrintEnabled, which OrderDetailPage passes here as isShow.
 */
@Composable
fun CheckCancelOrderDetailDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (isShow.value.orFalse())
        PermissionDetailDialog(
            {
                Row(
                    Modifier.background(AppColors2.panelBackground(), shape = RoundedCornerShape(4.dp))
                        .height(42.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(
                        text = stringResource(R.string.table_meal_number),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                    Text(
                        text = stringResource(CheckoutR.string.permission_amount),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                    Text(
                        text = stringResource(CheckoutR.string.primission_order_by),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                }
                Row(Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top){
                    // The meal number is pendingTextState, with pickUpCodeState added in
                    // parentheses only when that code is non-empty; for example "A12" and "8841"
                    // give "A12(8841)", while an empty code gives just "A12".
                    Text(
                        text = "${viewModel.pendingTextState.value}" + if (viewModel.pickUpCodeState.value.isNotEmpty()){
                            "(${viewModel.pickUpCodeState.value})"
                        } else {
                            ""
                        },
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText())
                    )
                    // Falls back to 0 when the order or its fare is missing, which is the same
                    // amount shown on the link in CheckCancelPermissionDialog.
                    Text(
                        text = MoneyFormatter.formatMoney(viewModel.orderDetail.value?.fare?.unpaid_total ?: 0L),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText()),
                    )
                    Text(
                        text = viewModel.orderDetail.value?.order_by ?: "",
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(AppColors2.tableText()),
                    )
                }
            },
            {
                // Clears the flag that opened this table, which returns the user to the
                // order-cancel PIN dialog.
                viewModel.isKitchenPrintEnabled.value = false
            }
        )
}

/**
 * PIN-code dialog for cancelling the whole order, shown while hasNewSubOrders is true. Going by
 * the lambdas, the arguments after pinCodeList are the summary content, digit input, confirm,
 * delete and dismiss. Confirm picks one of two cancel calls depending on the order's delivery
 * type, and both calls close the dialog and reset the PIN through their callbacks.
 */
@Composable
fun CheckCancelPermissionDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (isShow.value.orFalse()){
        PermissionPinCodeDialog(
            viewModel.pinCodeList,
            {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(AppColors2.panelBackground(), RoundedCornerShape(4.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = CheckoutR.string.primission_cancel_order),
                            style = AppTypography.body().copy(AppColors2.labelText())
                        )

                        // The unpaid total doubles as a link: tapping it sets
                        // isKitchenPrintEnabled, which opens CheckCancelOrderDetailDialog on top
                        // of this dialog.
                        Text(
                            MoneyFormatter.formatMoney(viewModel.orderDetail.value?.fare?.unpaid_total ?: 0L),
                            modifier = Modifier.clickableNoIndication {
                                viewModel.isKitchenPrintEnabled.value = true
                            },
                            style = AppTypography.body().copy(AppColors2.linkText())
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = CheckoutR.string.permission_reason),
                            style = AppTypography.body().copy(AppColors2.labelText())
                        )

                        // remark2 is shown as the reason, and the same value is sent with either
                        // cancel request below.
                        Text(
                            viewModel.remark2,
                            style = AppTypography.body().copy(AppColors2.labelText())
                        )
                    }
                }

            },
            {
                // Each entered key is forwarded to inputPinCode; the dialog reads the resulting
                // digits back from pinCodeList.
                viewModel.inputPinCode(it)
            },
            {
                // Orders that are neither self pick-up nor self delivery are cancelled by order id
                if (!viewModel.orderDetail.value?.isSelfPickUp().orFalse()
                    && !viewModel.orderDetail.value?.isSelfDeliveryNotFromMerchant().orFalse()
                ) {
                    // The PIN is the digits joined with no separator, e.g. [1, 2, 3, 4] becomes
                    // "1234". The first callback hides this dialog by clearing hasNewSubOrders,
                    // and the second empties the PIN.
                    viewModel.cancelOrderByPermission(
                        viewModel.cancelReasonEnum,
                        viewModel.remark2,
                        viewModel.pinCodeList.joinToString(""),
                        { viewModel.hasNewSubOrders.value = false },
                        { viewModel.clearPinCode() }
                    )
                } else {
                    // Pick-up and self-delivery orders are cancelled by pickUpOrderId. This call
                    // gets no cancelReasonEnum, only the remark and PIN.
                    viewModel.cancelPickUpOrderByPermission(
                        viewModel.pickUpOrderId.value,
                        viewModel.remark2,
                        viewModel.pinCodeList.joinToString(""),
                        { viewModel.hasNewSubOrders.value = false },
                        { viewModel.clearPinCode() }
                    )
                }
            },
            {
                viewModel.deletePinCode()
            },
            {
                // The PIN is cleared before the dialog is hidden, so reopening it starts from an
                // empty entry.
                viewModel.clearPinCode()
                viewModel.hasNewSubOrders.value = false
            }
        )
    }
}

/**
 * PIN-code dialog for cancelling seatNumber2 units of the selected dish, shown while canSplit is
 * true. The compose call viewModel() returns the OrderDetailViewModel held by the current
 * ViewModelStoreOwner and creates one if there is none. Reads of tabs, seats, the selected dish
 * and isPriceChangeAllowed go through that instance, and the rest go through the parameter. Both
 * refer to one object only when the caller's view model comes from that same owner.
 */
@Composable
fun CheckPermissionDialog(isShow: MutableState<Boolean>, viewModel: OrderDetailViewModel) {
    if (isShow.value.orFalse()){
        val currentViewModel: OrderDetailViewModel = viewModel()
        // When selectedTabIndex is past the end of seatNames (e.g. index 3 with three names),
        // tableFilter is shown. Otherwise seatIds at that index is resolved as a string resource,
        // which relies on seatIds having an entry for every index below seatNames.size.
        val seatText =  if(currentViewModel.selectedTabIndex.value >= currentViewModel.seatNames.size){
            currentViewModel.tableFilter.value
        }else{
            stringResource(currentViewModel.seatIds[currentViewModel.selectedTabIndex.value])
        }
        PermissionPinCodeDialog(
            viewModel.pinCodeList,
            {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(AppColors2.panelBackground(), RoundedCornerShape(4.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.permission_cancel_product),
                            style = AppTypography.body().copy(AppColors2.labelText())
                        )

                        // Same total as in CheckCancelItemDetailDialog, price times seatNumber2,
                        // but the dish is read from currentViewModel.
                        val price = currentViewModel.selectedDish.value?.fare?.item_sale_price?.let {
                            if(viewModel.seatNumber2 != null){
                                MoneyFormatter.formatMoney(it * viewModel.seatNumber2!!)
                            }else{
                                ""
                            }
                        }?:""
                        // The link reads as count, the items label, then the total, e.g. "3<items>
                        // / 750". Tapping it sets isPriceChangeAllowed, which opens the item
                        // detail table.
                        Text(
                            "${viewModel.seatNumber2}${stringResource(id = R.string.permission_items)} / $price",
                            modifier = Modifier.clickableNoIndication {
                                currentViewModel.isPriceChangeAllowed.value = true
                            },
                            style = AppTypography.body().copy(AppColors2.linkText())
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = CheckoutR.string.permission_reason),
                            style = AppTypography.body().copy(AppColors2.labelText())
                        )

                        // In this dialog the reason row shows the seat or table text worked out
                        // above, aligned to the right.
                        Text(
                            seatText,
                            style = AppTypography.body().copy(AppColors2.labelText()),
                            textAlign = TextAlign.Right
                        )
                    }
                }

            },
            {
                viewModel.inputPinCode(it)
            },
            {
                // Confirm does nothing while seatNumber2 is null, so the dialog stays open.
                // Otherwise it sends the count and the joined PIN, and its callbacks clear
                // canSplit and the PIN.
                viewModel.seatNumber2?.let { number ->
                    viewModel.cancelDishByPermission(
                        number,
                        viewModel.pinCodeList.joinToString(""),
                        { viewModel.canSplit.value = false },
                        { viewModel.clearPinCode() }
                    )
                }
            },
            {
                viewModel.deletePinCode()
            },
            {
                // Dismiss resets the PIN first, then hides the dialog by clearing canSplit.
                viewModel.clearPinCode()
                viewModel.canSplit.value = false
            }
        )
    }
}

/**
 * Top-level order detail screen. A column holds the navigation bar and a row with a weighted dish
 * area beside the cart. Overlays, the permission dialogs and the count picker follow inside the
 * outer Box. Status loading, bar-tab dialogs and main-event hosts are added after the Box.
 */
@Composable
fun OrderDetailPage(viewModel: OrderDetailViewModel) {
    // The cast requires the page to be hosted where LocalContext is an Activity, otherwise it
    // throws; the Activity is passed to the bar-tab dialogs at the end.
    val activity = LocalContext.current as Activity
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The navigation view gets only whether the cart has items.
                OrderDetailNavigationView(!viewModel.getCartItems().isEmpty())
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // While submitting is true, the whole dish area is replaced by the
                        // attribute selector for selectedCartItem, and the take-away flag comes
                        // from orderType equal to "take-away". If selectedCartItem is null in that
                        // state, the area stays empty.
                        if (viewModel.submitting.value) {
                            viewModel.selectedCartItem?.let {
                                SelectDishAttrView(
                                    it,
                                    viewModel,
                                    viewModel.orderDetail.value?.orderType == "take-away",
                                    viewModel
                                )
                            }
                        } else {
                            // The Scaffold top bar switches on errorVisible between the table body
                            // and the order header; the header hides its status bar for gift card
                            // orders.
                            Scaffold(
                                modifier = Modifier.fillMaxSize(),
                                topBar = {
                                    if (viewModel.errorVisible.value) {
                                        CommonOrderTableBody(
                                            viewModel
                                        )
                                    } else {
                                        CommonOrderHeaderView(
                                            viewModel,
                                            tableOrderCount = viewModel.tableOrderCount,
                                            showTopStatusBar = viewModel.isNotGiftCardOrder
                                        )
                                    }
                                }
                            ) {
                                // Padding by the Scaffold's top inset places the content below
                                // whichever top bar was chosen.
                                Row(
                                    modifier = Modifier.padding(top = it.calculateTopPadding()),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Gift card orders show the gift card view instead of the
                                    // category list and dish list.
                                    if (viewModel.orderDetail.value.isGiftCardOrder()) {
                                        CommonOrderGiftCardView(viewModel)
                                    } else {
                                        // The category list also gets the current search keyword,
                                        // and a tapped category is passed to selectCategory.
                                        CommonDishCategoryView(viewModel.categoryList, viewModel.searchKeyword.value) { category ->
                                            viewModel.selectCategory(category)
                                        }
                                        CommonDishListView(viewModel)
                                    }
                                }

                            }
                        }

                    }
                    // The cart sits outside the weighted column, so it keeps its own width and the
                    // dish area takes the remaining space.
                    orderDetailShopCartView(viewModel)
                }

            }
            // The return view is aligned to the centre of the right edge, over the main layout.
            orderDetailReturnView(
                Modifier.align(Alignment.CenterEnd),
                viewModel
            )
        }

        CommonOrderOverlay(viewModel)
        WeightInputDialog(viewModel)
        KitchenBusyDialog(viewModel.kitchenBusy)

        CheckCancelItemDetailDialog(
            isShow = viewModel.isPriceChangeAllowed,
            viewModel
        )

        CheckPermissionDialog(
            isShow = viewModel.canSplit,
            viewModel
        )

        CheckCancelPermissionDialog(
            isShow = viewModel.hasNewSubOrders,
            viewModel
        )

        // The discount confirmation is shown through barTabVisible; confirming sets discountState,
        // which is the flag that opens CancelReasonDialog below.
        ConfirmDiscountDialog(viewModel.barTabVisible) {
            viewModel.discountState.value = true
        }

        // The chosen reason and its enum go to checkPermissionCancelOrder, which starts the
        // permission-checked order cancellation.
        CancelReasonDialog(viewModel.discountState) { cancelReason, cancelEnum ->
            viewModel.checkPermissionCancelOrder(cancelEnum, cancelReason)
        }

        CheckCancelOrderDetailDialog(
            isShow = viewModel.isKitchenPrintEnabled,
            viewModel
        )

        TopBar(viewModel.canEditPrice)
        ToConfirmOrderDetailView(viewModel)

        DishDisplaySettingDialog(viewModel.extraPanelVisible, viewModel)

        CommonOrderSidebar(viewModel)

        // The action bar receives the per-seat dish map, the current cart items and the split
        // switch along with the view model.
        OrderActionBar(
            viewModel.seatDishMap,
            viewModel.getCartItems(),
            viewModel.isSplitEnabled,
            viewModel
        )
        ProgressIndicator()
        ShopVersionDialog(viewModel.shopVersionShown)
        CommonDialog(viewModelState = viewModel.showPermissionDialog)
        CustomerSessionDialog(viewModel.customerSession) {
            viewModel.dismissCustomerSession()
        }
        OrderHeader(viewModel)

        // The count picker starts at tabCount, or at 1 when it is null. Confirm stores the chosen
        // count in saleNumState, hides the picker and sets tableCode to "ordering".
        if (viewModel.paymentDialogShown.value) {
            CountPickerDialog(
                viewModel.tabCount.value ?: 1,
                onConfirm = {
                    viewModel.saleNumState.value = it
                    viewModel.paymentDialogShown.value = false
                    viewModel.tableCode.value = "ordering"
                },
                onIncrease = {
                    if (viewModel.tabCount.value != null) {
                        // Increase only acts when tabCount is set, e.g. 2 becomes 3. It marks the
                        // table as "ordering" and calls rebuildSeatCarts, so the per-seat carts
                        // follow the new count.
                        viewModel.tabCount.value = viewModel.tabCount.value!! + 1
                        viewModel.tableCode.value = "ordering"
                        viewModel.rebuildSeatCarts()
                    }
                },
                onDismiss = {
                    viewModel.paymentDialogShown.value = false
                }
            )
        }

        // A full loading view covers the page while loadState2 is Loading.
        if (viewModel.loadState2.value == LoadState.Loading) {
            LoadingView(stringResource(R.string.common_loading))
        }
    }

    // Any non-blank statusText shows a loading view with that text. It is added outside the Box,
    // so it can show alongside the Loading state above.
    if (!viewModel.statusText.value.isBlank()){
        LoadingView(viewModel.statusText.value)
    }

    // Both bar-tab dialogs receive the Activity obtained at the top of the page.
    BarTabDialogView(viewModel, activity)

    BarTabDialogViewInOrderDetail(viewModel, activity)

    // These hosts take no arguments and show loading, toasts and dialogs raised as main events
    // elsewhere in the app.
    CommonLoadingViewForMainEvent()
    CommonToastForMainEvent()

    NewCommonDialogForMainEvent()
}
