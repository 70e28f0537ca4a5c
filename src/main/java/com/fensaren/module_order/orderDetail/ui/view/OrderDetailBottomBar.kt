/*
 * Renders the bottom bar of the order detail screen and picks one of three layouts from the view
 * model's tableCode string. Each layout reads order and cart state from OrderDetailViewModel,
 * shows a price summary or action buttons, and hides its buttons while submitting is true. Button
 * handlers move the screen forward by writing "to_pay" into tableCode, which makes
 * OrderDetailBottomBar recompose into OrderedBottomBar. Dialog visibility is plain boolean state:
 * canPrint belongs to the view model, while the cancel confirmation flag is local to
 * ToConfirmBottomBar.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.getPaymentInfo
import com.fensaren.data.user.model.permissionCancelOrder
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.common_order.view.shop_cart.ShopCartBottomBarDualPriceView
import com.fensaren.module_order.common_order.view.shop_cart.ShopCartBottomBarTotalPriceView
import com.fensaren.module_order.manual_order.view.ManualOrderPriceSummary
import com.fensaren.module_order.manual_order.view.ManualOrderPriceSummaryCompact
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.setSubmitting
import com.fensaren.module_order.common.view_model.balanceState
import extensions.isTrue
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppTypography
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import app.ui.button.CommonButton

@Composable
fun OrderDetailBottomBar(orderDetailViewModel: OrderDetailViewModel) {
    // Only the three listed codes render anything; any other tableCode value, including an empty
    // one, leaves the bar blank because the when has no else branch.
    when (orderDetailViewModel.tableCode.value) {
        "ordering" -> {
            OrderingBottomBar(orderDetailViewModel)
        }

        "to_pay" -> {
            OrderedBottomBar(orderDetailViewModel)
        }

        "to_confirm" -> {
            ToConfirmBottomBar(orderDetailViewModel)
        }
    }
}

@Composable
fun OrderedBottomBar(viewModel: OrderDetailViewModel) {
    // Counts dishes across the history sub-orders. A sub-order with a null total adds 0, and a
    // missing order or list gives 0; for example, totals of 3 and null give 3.
    val totalNumber = viewModel.orderDetail.value?.hisSubOrders?.sumOf { it.dishesItems.total ?: 0 } ?: 0
    val totalPrice = viewModel.orderDetail.value?.fare?.unpaid_total ?: 0L
    // A status of "none" yields null so no pre-auth is shown. A missing bar_tab_info makes status
    // null, which differs from "none", but auth_amount is then also null, so the result is still
    // null.
    val preAuthAmountValue = if (viewModel.orderDetail.value?.bar_tab_info?.status != "none") viewModel.orderDetail.value?.bar_tab_info?.auth_amount else null
    val dualRows = viewModel.orderDetail.value?.fare?.dual_price_fare_list
    // Uses payable_amount from getPaymentInfo on the order's payment. It falls back to 0 when
    // there is no payment, and 0 hides the paid banner below.
    val payableAmount = viewModel.orderDetail.value?.payment?.let { getPaymentInfo(it) }?.payable_amount ?: 0L
    Column {
        // When the order has any fee, the full summary is shown with refresh and loading state,
        // and onRefresh just flips isRefreshing. Otherwise the compact summary shows only count,
        // unpaid total, pre-auth and dual price rows.
        if (viewModel.hasAnyFee()) {
            ManualOrderPriceSummary(
                selectedNumber = totalNumber,
                totalPrice = totalPrice,
                refreshing = viewModel.isRefreshing.value,
                onRefresh = { viewModel.isRefreshing.value = !viewModel.isRefreshing.value },
                preAuthAmount = preAuthAmountValue,
                dualPriceFareList = dualRows,
                orderDetail = viewModel.orderDetail.value,
                lockScreenState = viewModel.lockScreenState.value,
                showLoading = viewModel.showLoading.value
            )
        } else {
            ManualOrderPriceSummaryCompact(totalNumber = totalNumber, totalPrice = totalPrice, preAuthAmount = preAuthAmountValue, dualPriceFareList = dualRows)
        }
        if (payableAmount != 0L) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(Color(0xFFE8F5E9))
                    .clickableNoIndication {},
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.order_paid) + " " + MoneyFormatter.formatMoney(payableAmount),
                    style = AppTypography.bodyMedium().copy(color = AppColors.textPrimary())
                )
            }
        }

        // While submitting, only the price summary and paid banner stay visible; the whole button
        // row disappears.
        if (!viewModel.submitting.value) {
            Row(
                modifier = Modifier
                    .height(60.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                // True when at least one history sub-order exists. It is the enabled flag for
                // every button in this row, so an order with no sent sub-orders shows the buttons
                // disabled.
                val isSelfService = (viewModel.orderDetail.value?.hisSubOrders?.size ?: 0) > 0
                // Editable dishes get the send-to-kitchen button; otherwise the action button
                // appears only if actionEnabled is set. The checkout button below is shown in
                // every case.
                if (viewModel.isDishesEditable.value) {
                    // The click sends the kitchen receipt print and then calls
                    // setSubmitting(false), in that order, without waiting on any result.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        backgroundColor = AppColors.primary(),
                        enabled = isSelfService,
                        icon = painterResource(R.drawable.ic_common_checkout),
                        text = stringResource(R.string.place_send),
                        onClick = {
                            viewModel.sendKitchenReceiptPrint()
                            viewModel.setSubmitting(false)
                        }
                    )
                } else if(viewModel.actionEnabled.value) {
                    // The label comes from actionButtonText in the view model, so what this button
                    // does is decided entirely by onActionButtonClick.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        backgroundColor = AppColors.primary(),
                        icon = painterResource(R.drawable.ic_common_checkout),
                        text = viewModel.actionButtonText.value,
                        enabled = isSelfService,
                        onClick = {
                            viewModel.onActionButtonClick()
                        }
                    )
                }

                CommonButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    backgroundColor = AppColors.secondary(),
                    icon = painterResource(R.drawable.ic_common_checkout),
                    text = stringResource(R.string.order_checkout),
                    onClick = {
                        viewModel.onCheckoutClick()
                    },
                    enabled = isSelfService
                )
            }
        }
    }

    // The checkout warning appears whenever the view model sets canPrint to true. Both the button
    // and the cancel reset it to false, so it shows again only after canPrint is set anew.
    NewCommonDialog(
        showDialog = viewModel.canPrint.value,
        title = stringResource(R.string.order_checkout_warn),
        primaryButtonText = stringResource(R.string.got_it),
        primaryButtonArrangement = NewButtonArrangement.Single,
        onPrimaryButton = {
            viewModel.canPrint.value = false
        },
        onCancel = {
            viewModel.canPrint.value = false
        },
    )
}

@Composable
fun OrderingBottomBar(orderDetailViewModel: OrderDetailViewModel) {
    // Recomputes balanceState when the snapshot key, the cart size or any line's saleNum changes.
    LaunchedEffect(orderDetailViewModel.editingCartSnapshot, orderDetailViewModel.cartItems.size, orderDetailViewModel.cartItems.map { it.saleNum.value }) {
        // Stores the mode-specific total in balanceState, which the price views below read.
        // Because the effect is keyed on the list of saleNum values, changing a quantity from 1 to
        // 2 restarts it even when the cart size stays the same.
        orderDetailViewModel.balanceState.value = orderDetailViewModel.getTotalPriceForMode()
    }

    val numbers = orderDetailViewModel.cartItems.map { it.saleNum.value.toInt() }
    val totalNumber = numbers.sum()

    Column {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.background())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Reads orderDetailState rather than orderDetail. The pre-auth row appears only for a
            // positive amount, so a null or 0 amount hides it.
            val authAmount = orderDetailViewModel.orderDetailState.value?.bar_tab_info?.auth_amount
            if (authAmount != null && authAmount > 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = stringResource(R.string.bar_tab_pre_auth_amount),
                        modifier = Modifier.weight(1f),
                        style = AppTypography.titleMedium().copy(color = Color.White)
                    )
                    Text(
                        text = MoneyFormatter.formatMoney(authAmount),
                        style = AppTypography.titleMedium().copy(color = Color.White)
                    )
                }
            }

            // The dual price view is used when hasDualPrice reports a dual price in the cart;
            // otherwise the single total view is used.
            if (orderDetailViewModel.cartItems.hasDualPrice()) {
                ShopCartBottomBarDualPriceView(viewModel = orderDetailViewModel)
            } else {
                ShopCartBottomBarTotalPriceView(viewModel = orderDetailViewModel)
            }
        }

        if (!orderDetailViewModel.submitting.value) {
            // Enabled only with a non-empty cart. The click first checks barTabPreAuthPaying on
            // the current order state and places no order while that check is true.
            CommonButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                backgroundColor = AppColors.secondary(),
                icon = painterResource(R.drawable.ic_common_order),
                text = stringResource(R.string.place_order),
                enabled = orderDetailViewModel.cartItems.isNotEmpty(),
                onClick = {
                    if (!barTabPreAuthPaying(orderDetailViewModel.orderDetailState.value)) {
                        // On a finished order the bar switches to the to-pay layout, then the
                        // order detail is refreshed and amountText is cleared. An unfinished
                        // result leaves the screen in ordering mode with the cart untouched.
                        orderDetailViewModel.placeOrder { finished ->
                            if (finished) {
                                orderDetailViewModel.tableCode.value = "to_pay"
                                orderDetailViewModel.refreshOrderDetail()
                                orderDetailViewModel.amountText.value = ""
                            }
                        }
                    } else {
                        // Shown instead of placing the order while the bar tab pre-auth check
                        // holds.
                        ToastHelper.showInfoRes(R.string.bar_tab_can_not_operation)
                    }
                }
            )
        }
    }
}

@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun ToConfirmBottomBar(orderDetailViewModel: OrderDetailViewModel) {
    // Local flag for the cancel confirmation dialog. It lives only while this composable is in
    // composition, so leaving the to-confirm layout drops it.
    val showCalneDialog = remember { mutableStateOf(false) }

    if (!orderDetailViewModel.submitting.value) {
        Row(
            modifier = Modifier
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // Reads the current user straight from the store's value, which the SuppressLint above
            // permits. The cancel button is added only when isTrue accepts the user's
            // permissionCancelOrder result.
            val user = ShopSettingsStore.currentUser.value
            if (user?.permissionCancelOrder().isTrue()) {
                // Like confirm, this button is enabled only while there are new sub-orders
                // waiting. Clicking it opens the dialog and does not cancel anything yet.
                CommonButton(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    backgroundColor = AppColors.danger(),
                    icon = painterResource(R.drawable.ic_common_cancel_order),
                    text = stringResource(R.string.common_cancel),
                    enabled = !orderDetailViewModel.orderDetail.value?.newSubOrders.isNullOrEmpty(),
                    onClick = {
                        showCalneDialog.value = true
                    }
                )
            }

            // Confirms every new sub-order and switches to the to-pay layout at once, without
            // waiting for the confirmation to finish.
            CommonButton(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                backgroundColor = AppColors.secondary(),
                icon = painterResource(R.drawable.ic_common_order),
                text = stringResource(R.string.common_confirm),
                enabled = !orderDetailViewModel.orderDetail.value?.newSubOrders.isNullOrEmpty(),
                onClick = {
                    orderDetailViewModel.confirmAllSubOrders()
                    orderDetailViewModel.tableCode.value = "to_pay"
                }
            )
        }
    }

    // The size defaults to -1 when the order or its history list is missing, which keeps the bar
    // in to-confirm. Only an order that already has history sub-orders moves to to-pay, and
    // tableCode is set before cancelAllSubOrders is called.
    NewCommonDialog(
        showDialog = showCalneDialog.value,
        title = stringResource(R.string.order_cancel_all_tips),
        primaryButtonText = stringResource(R.string.common_confirm),
        cancelText = stringResource(R.string.common_cancel),
        onPrimaryButton = {
            val size = orderDetailViewModel.orderDetail.value?.hisSubOrders?.size ?: -1
            if (size > 0) {
                // Set before cancelAllSubOrders runs, so the to-pay layout appears even if the
                // cancel fails.
                orderDetailViewModel.tableCode.value = "to_pay"
            }
            orderDetailViewModel.cancelAllSubOrders()
            showCalneDialog.value = false
        },
        onDismiss = {
            showCalneDialog.value = false
        },
        onCancel = {
            showCalneDialog.value = false
        },
    )
}
