/*
 * Renders a 400dp-wide shopping cart panel: a header of order controls, an optional delivery
 * address block and amount display, the cart list, a bottom bar and a clear-cart confirmation
 * dialog. All order state lives in CommonOrderViewModel and OrderDetailViewModel. The header
 * callbacks write into their mutable state fields, and recomposition then reflects the changes.
 * The local showClearCartDialog flag links the more menu's clear action to the dialog drawn after
 * the Scaffold. Any change of tabCount re-runs seat cart cleanup and rebuild before the
 * seat-grouped list is shown.
 */
package com.fensaren.module_order.common_order.view.shop_cart

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.dialog.CustomerDeliveryAddressView
import com.fensaren.module_crm.dialog.dialogShowCustomerList
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.common.view.EmptyOrderView
import com.fensaren.module_order.common.view.NewShopCartListItemView
import com.fensaren.module_order.common.view.SeatNumberChip
import com.fensaren.module_order.common.view.SectionDivider
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.common_order.view.CustomerPromptView
import com.fensaren.module_order.common_order.view.ManualSelectOrderTypeView
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import events.AppEvents
import moremenu.CommonNewOrderMoreMenu
import app.navigation.bar.HomeNavigationHelper
import shopcart.ShopCartOrderBody
import theme.PanelBackgroundColor
import com.fensaren.module_common.ext.isTrue

/**
 * The nullable activity is not used here; it is only passed on to CommonNewOrderMoreMenu and
 * ShopCartBottomBar.
 */
@Composable()
fun CommonOrderShopCartView(activity: Activity?) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under the same owner see the same order state.
    val viewModel = viewModel<CommonOrderViewModel>()
    val orderDetailViewModel = viewModel<OrderDetailViewModel>()
    // remember keeps this flag across recompositions, but it resets to false once the view leaves
    // composition.
    val showClearCartDialog = remember { mutableStateOf(false) }
    // Runs on first composition and again each time tabCount changes, cancelling any run still in
    // progress. Invalid seat carts are removed before the rebuild so the rebuild does not bring
    // them back.
    LaunchedEffect(key1 = viewModel.tabCount.value) {
        viewModel.removeInvalidSeatCarts()
        viewModel.rebuildSeatCarts()
    }
    // The fixed 400dp width makes this a side panel rather than a full-screen cart.
    Scaffold(
        modifier = Modifier
            .width(400.dp)
            .fillMaxHeight()
            .background(PanelBackgroundColor),
        topBar = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each show flag is computed from view model state on every recomposition, so the
                // header follows changes such as a remark being added.
                ShopCartOrderBody(
                    orderType = viewModel.orderType,
                    orderPrintActionModel = viewModel.orderPrintQueue,
                    quantity = viewModel.tabCount.value,
                    tableNum = viewModel.tableNum,
                    errorMsg = viewModel.errorMessage.value,
                    showMergeTitle = true,
                    showNote = !viewModel.remark.isNullOrBlank(),
                    showBonus = viewModel.giftCard,
                    showNumberOfCustomer = viewModel.requiresGuestCount.value,
                    showOrderNum = viewModel.confirmEnabled2.value,
                    openChooseEmptyTable = {
                        if (HomeNavigationHelper.featureHFlow.value == false && viewModel.orderType == "in-store" && !viewModel.giftCard) {
                            // The loading state is raised before the refresh starts. A null
                            // featureHFlow does not equal false, so in that case, as for
                            // non-in-store orders or gift cards, tapping does nothing.
                            viewModel.isLoading.value = true
                            viewModel.refreshEmptyTableList()
                        }
                    },
                    selectedTable = viewModel.selectedTableNum.value,
                    onRefreshTable = {
                        viewModel.isLoading.value = true
                        viewModel.refreshEmptyTableList()
                    },
                    showPickCustomerDialog = {
                        if (viewModel.errorMessage.value.isEmpty() && viewModel.isNotGiftCard()) {
                            // The customer prompt is composed only while there is no error message
                            // and the order is not a gift card.
                            CustomerPromptView(viewModel)
                        }
                    },
                    onQuantityChange = {
                        viewModel.tabCount.value = it
                    },
                    onNumOfPeopleChange = { viewModel.saleNumState.value = it },
                    onCreateNewOrderClick = {
                        if (viewModel.tabCount.value != null) {
                            // A null tabCount makes this a no-op. Otherwise it is incremented, for
                            // example 2 to 3, which also restarts the LaunchedEffect above.
                            viewModel.tabCount.value = viewModel.tabCount.value!! + 1
                        }
                    },
                    onOrderNumOpenDialog = {
                        viewModel.resultDialogVisible.value = true
                    },
                    onTableInfoEditorClick = {
                        orderDetailViewModel.printing.value = true
                    },
                    tableNoTempLabelSlot = {
                        CommonNewOrderMoreMenu(
                            activity,
                            orderDetailViewModel.printing,
                            viewModel,
                            orderDetailViewModel,
                            needOpenBarTabCustomerInfo = !viewModel.remark.isNullOrBlank(),
                            guestEmail = viewModel.customerEmail.value,
                            onShowOpenPreAuthDialog = {
                                viewModel.ordering.value = true
                                viewModel.setPreAuthOperation(
                                    BarTabAfterIncreasePreAuthOperationModel(
                                        onSpeicalSuccess = { fee ->
                                            if (fee != null) {
                                                // A non-null fee is stored as the bar tab amount
                                                // through toLong(), and customerEmail is set to
                                                // "auth". The order detail is refreshed whether or
                                                // not a fee arrived.
                                                viewModel.barTabAmount.value = fee.toLong()
                                                viewModel.customerEmail.value = "auth"
                                            }
                                            orderDetailViewModel.refreshOrderDetail()
                                        },
                                        onHandler = { fee ->
                                            if (fee != null) {
                                                // Same update as the special-success path, but
                                                // without refreshing the order detail.
                                                viewModel.barTabAmount.value = fee.toLong()
                                                viewModel.customerEmail.value = "auth"
                                            }
                                        },
                                        onSuccess = "",
                                    )
                                )
                                orderDetailViewModel.printing.value = false
                            },
                            onShowPayDialog = {
                                if (viewModel.hasOpenPreAuth(viewModel.barTabAmount.value!!)) {
                                    // barTabAmount must be non-null here, because !! throws
                                    // otherwise. With an open pre-auth the pay dialog opens;
                                    // without one only the pay button is enabled. printing is
                                    // cleared in both cases.
                                    viewModel.payDialogVisible.value = true
                                } else {
                                    viewModel.payButtonEnabled.value = true
                                }
                                orderDetailViewModel.printing.value = false
                            },
                            onClearDialogOpen = if (viewModel.hasCartItems()) { { showClearCartDialog.value = true } } else { null })

                        dialogShowCustomerList(viewModel.orderPrintQueue.listState) {
                            // Sends the customer-choice event when the customer list dialog
                            // reports a selection. The clear-cart action above is passed as null
                            // when the cart has no items.
                            AppEvents.send("crm_event_choose_customer")
                        }
                    },
                    orderTypeSlot = if (viewModel.orderType == "self_delivery" || viewModel.isOrderTypeSelectable()) {
                        { ManualSelectOrderTypeView(viewModel) }
                    } else {
                        // A null slot leaves out the order type selector, except for self_delivery
                        // orders or when the view model allows the type to be chosen.
                        null
                    })
                // Separates the order header from the optional delivery and amount sections below.
                SectionDivider()

                // The delivery address block appears only for self_delivery orders.
                if (viewModel.orderType == "self_delivery") {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .padding(top = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The address view reads peopleDiningNumberState and writes edits back
                        // through update, so the view model stays the single holder of that value.
                        CustomerDeliveryAddressView(
                            viewModel.peopleDiningNumberState.value,
                            viewModel.orderPrintQueue,
                            update = {
                                viewModel.peopleDiningNumberState.value = it
                            }
                        )
                    }
                }
                // The amount display is shown only when amountText is non-empty. Tapping it sets
                // preAuthInProgress2.
                if (viewModel.amountText.value.isNotEmpty().isTrue()) {
                    AmountInputDisplay(
                        amountText = viewModel.amountText.value,
                        displayOrderInfoDialogVisible = {
                            viewModel.preAuthInProgress2.value = true
                        }
                    )
                }
            }
        },
        bottomBar = {
            ShopCartBottomBar(activity, orderDetailViewModel)
        },
        content = { innerPadding ->
            if (viewModel.cartItems.isEmpty() && viewModel.groupedCarts.isEmpty()) {
                // The empty placeholder is shown only when both the flat cart and the seat-grouped
                // carts are empty.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.White)
                ) {
                    EmptyOrderView(
                        innerPadding,
                        R.drawable.ic_new_empty_order,
                        stringResource(R.string.order_empty_tips)
                    )
                }
            } else {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.White),
                    contentAlignment = Alignment.BottomEnd
                ) {
                    // The bottom content padding comes from the Scaffold's inner padding so the
                    // last row is not hidden behind the bottom bar.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding())
                    ) {
                        // The seat-grouped view takes precedence over the flat cartItems list
                        // whenever any seat group exists.
                        if (viewModel.groupedCarts.isNotEmpty()) {
                            val sortedGroupedCarts =
                                viewModel.groupedCarts.toList()
                                    .sortedBy { it.first.toInt() }
                            sortedGroupedCarts.forEach {
                                val seat = it.first
                                val items = it.second
                                item {
                                    // The chip shows as selected when saleNumState matches this
                                    // seat. Tapping it makes this seat the current one, which is
                                    // also the value the header's guest-count callback writes.
                                    SeatNumberChip(
                                        seat,
                                        selected = viewModel.saleNumState.value == seat.toInt()
                                    ) {
                                        viewModel.saleNumState.value = seat.toInt()
                                    }
                                }
                                if (items.isNotEmpty()) {
                                    val itemList = items.toList()
                                    // A snapshot list is used so that index and size refer to the
                                    // same data during composition.
                                    itemsIndexed(items = itemList) { index, entity ->
                                        if (index < itemList.size) {
                                            // Only the last row of a seat group has no divider.
                                            // With 3 items, index 2 gives size 3 == 2 + 1.
                                            NewShopCartListItemView(
                                                entity, viewModel,
                                                showDivider = itemList.size != index + 1
                                            )
                                        }
                                    }
                                } else {
                                    // An empty seat group still shows its chip, followed by a 10dp
                                    // gap in place of rows.
                                    item { Spacer(modifier = Modifier.height(10.dp)) }
                                }
                            }
                        } else {
                            // Flat path used when there are no seat groups; rows here keep the
                            // item view's default divider setting.
                            val itemList = viewModel.cartItems.toList()
                            itemsIndexed(items = itemList) { index, entity ->
                                if (index < itemList.size) {
                                    NewShopCartListItemView(
                                        shopCart = entity,
                                        viewModel = viewModel
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    )
    // The dialog is composed only while the flag is true. It is opened through the more menu's
    // clear callback, which exists only when the cart has items.
    if (showClearCartDialog.value) {
        val clearCartText = stringResource(R.string.order_clear_shopCart)
        val cancelText = stringResource(R.string.common_cancel)
        val okText = stringResource(R.string.common_confirm)
        // Confirming resets the whole order through viewModel.reset() and then closes the dialog.
        // Dismissing or cancelling just closes it and leaves the cart unchanged.
        NewCommonDialog(
            showDialog = showClearCartDialog.value,
            text = clearCartText,
            okText = okText,
            cancelText = cancelText,
            onOkClick = {
                viewModel.reset()
                showClearCartDialog.value = false
            },
            onDismiss = { showClearCartDialog.value = false },
            onCancelClick = { showClearCartDialog.value = false }
        )
    }

}
