/*
 * Builds the Compose parts of the checkout bill screen: a horizontal pager of bill order cards
 * with a dot indicator, and a top bar with a more menu. BillInfoHorizontalPager and
 * BillInfoTopView each get the same BillViewModel through viewModel(). Page selection, the
 * selected order index, order detail and customer screen state all pass through that shared model.
 * The pager reports each page a scroll settles on and scrolls when the model's selected order
 * index changes. The top bar takes its flags from order detail and gives BillInfoTopViewMoreMenu
 * the menu's show state and a print callback.
 */
package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import billcard.BillOrderCard
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.shop.model.isDimeCredit
import com.fensaren.module_checkout.model.groupBySeat
import com.fensaren.module_checkout.model.groupBySubOrderId
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.dialog.dialogShowCustomerList
import app.util.FlavorUtil
import nfc.navigation.NfcScanNavigator
import ordertopbar.BillOrderTopBar
import ordertopbar.MoreMenuItem
import theme.AppColors
import theme.AppColors2
import topbar.TopBar

/**
 * The pager takes the remaining column height through weight(1f) and is drawn only when there is
 * at least one order. The dot indicator is drawn only for two or more orders, so an empty list
 * draws nothing.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ColumnScope.BillInfoHorizontalPager() {
    val viewModel = viewModel<BillViewModel>()
    // Saved across recreation so the pager restarts on the last settled page, because
    // rememberPagerState reads initialPage only when it first creates the state.
    val currentPage = rememberSaveable { mutableStateOf(0) }
    val onPageSelected: (Int) -> Unit = { page ->
        currentPage.value = page
    }
    val pagerState = rememberPagerState(initialPage = currentPage.value)
    // On the first run the pager already sits on the saved page, so this check skips it. The view
    // model is told only the page a scroll settles on, not the pages a scroll to the selected
    // order passes on its way.
    LaunchedEffect(pagerState.currentPage, pagerState.isScrollInProgress) {
        if (!pagerState.isScrollInProgress && pagerState.currentPage != currentPage.value) {
            onPageSelected(pagerState.currentPage)
            viewModel.setSelectedPage(pagerState.currentPage)
        }
    }


    // Nothing shown here changes this after it starts at -1. Any index the view model reports
    // other than -1 therefore scrolls the pager and refreshes detail, including on the first run.
    val selectedOrderIndex = rememberSaveable { mutableStateOf(-1) }
    // Scrolls the pager when the view model selects another order
    LaunchedEffect(viewModel.getSelectedOrderIndex().value) {
        val index = viewModel.getSelectedOrderIndex().value
        if (index != selectedOrderIndex.value) {
            // animateScrollToPage suspends until the scroll ends, so the detail refresh runs after
            // the pager arrives. Once the scroll settles, the effect above reports the new page to
            // the view model.
            pagerState.animateScrollToPage(index)
            viewModel.refreshOrderDetail(FlavorUtil.resolveCountryCode())
        }
    }
    if (viewModel.getBillOrderList().size > 0) {
        HorizontalPager(
            count = viewModel.getBillOrderList().size, modifier = Modifier.weight(1f), state = pagerState
        ) { page ->
            val order = viewModel.getBillOrderList().getOrNull(page)
            if (order != null) {
                // Every card is drawn as settled.
                val orderSettled = true
                BillOrderCard(
                    orderSettled,
                    order,
                    if (viewModel.isGroupBySeat()) {
                        groupBySeat(order.dishList)
                    } else {
                        groupBySubOrderId(order.dishList)
                    },
                    viewModel,
                    viewModel.isGroupBySeat()
                )
            }
        }
    }
    if (viewModel.getBillOrderList().size > 1) {
        // Follows the pager's live page, so the highlighted dot moves as soon as the page changes.
        PageIndicatorView(viewModel.getBillOrderList().size, pagerState.currentPage)
    }
}

@Composable
fun BillInfoTopView() {
    val viewModel = viewModel<BillViewModel>()

    // Menu visibility is plain remember state, so the menu starts closed again after the activity
    // is recreated.
    val (showMoreMenu, setShowMoreMenu) = remember { mutableStateOf(false) }
    // While order detail is still null, the tab falls back to "in-store" and every detail-based
    // flag is false. onDismissRequest is set only for the "applet" and "online_ordering" origins
    // and is null for all others.
    BillOrderTopBar(
        orderTab = viewModel.getOrderDetailState().value?.orderType ?: "in-store",
        customerScreenState = viewModel.getCustomerScreenState(),
        external = viewModel.getExternalState().value,
        orderNumber = viewModel.getOrderNumber(),
        date = viewModel.getOrderDate(),
        pickupCode = viewModel.getOrderDetailState().value?.pickUpCode,
        isTableOrder = viewModel.getOrderDetailState().value?.flag?.is_table_order() == true,
        isBarTab = viewModel.getOrderDetailState().value?.let {
            isBarTabOrder(it)
        } ?: false,
        isOnline = viewModel.getOrderDetailState().value?.origin in listOf("applet", "online_ordering"),

        isGiftCard = viewModel.getOrderDetailState().value?.let { isGiftCardOrder(it) } ?: false,
        isSeat = viewModel.getIsSeatState().value,
        false,
        true,
        isUrge = viewModel.getOrderDetailState().value?.flag?.is_urge() == true,
        false,
        onMoreSelect = {
            setShowMoreMenu(true)
        },
        moreMenuView = {
            BillInfoTopViewMoreMenu(
                viewModel = viewModel,
                isShowMoreMenu = showMoreMenu,
                setIsShowMoreMenu = setShowMoreMenu,
                onPrintReceipt = {
                    if (viewModel.getPaymentInfo().isPaid() == true) {
                        // A paid order prints a paid receipt only when it has a non-blank order id
                        // and a pay record, and otherwise prints nothing. The non-null assertion
                        // below relies on this check.
                        if (!viewModel.getOrderDetail()?.orderId.isNullOrBlank() && viewModel.getPaymentInfo().getPayRecord() != null) {
                            viewModel.printPaidReceipt(
                                viewModel.getOrderDetail()?.orderId!!,
                                viewModel.getPaymentInfo().getPayRecord()
                            )
                        }
                    } else {
                        // Unpaid orders print the bill instead.
                        viewModel.printBill()
                    }
                }
            )
            dialogShowCustomerList(
                viewModel.getCustomerScreenState().listState, onAddClick = {
                    NfcScanNavigator.instance.openNfcScan("crm_event_choose_customer")
                }
            )
        },
        onDismissRequest = if (viewModel.getOrderDetailState().value?.origin in listOf(
                "applet",
                "online_ordering"
            )
        ) {
            { viewModel.closeMoreMenu() }
        } else null,
    )
    // The generic top bar is drawn after the order top bar, from the view model's own top bar
    // state.
    TopBar(viewModel.getTopBarState())
}

@Composable
fun BillInfoTopViewMoreMenu(
    viewModel: BillViewModel,
    isShowMoreMenu: Boolean = false,
    setIsShowMoreMenu: (Boolean) -> Unit,
    onPrintReceipt: (() -> Unit)? = null,
) {

    // The composition's context must be an Activity; any other context makes this cast throw
    // ClassCastException.
    val ctx = LocalContext.current as Activity
    if (isShowMoreMenu) {
        // Opens shifted 164dp left and 8dp down from where the menu is anchored.
        CommonDropdownMenu(
            expanded = true,
            onDismiss = {
                setIsShowMoreMenu(false)
            },
            offset = DpOffset(x = (-164).dp, y = 8.dp)
        ) {
            // Each time the open menu composes, the CRM view model gets the activity and the
            // bill's customer screen state. It then works on the same state the customer list
            // dialog reads.
            val crmViewModel = viewModel<CRMViewModel>()
            crmViewModel.setActivity(ctx)
            crmViewModel.setFilterState(viewModel.getCustomerScreenState())
            // Each tap closes the menu before running the print callback.
            if (onPrintReceipt != null) {
                MoreMenuItem(
                    R.drawable.ic_order_more_print_receipt,
                    stringResource(R.string.print_receipt)
                ) {
                    setIsShowMoreMenu(false)
                    onPrintReceipt.invoke()
                }
            }

            // The add-customer item appears only while the customer state's showDialog flag is
            // true and the order's origin is neither "applet" nor "online_ordering".
            if (viewModel.getCustomerScreenState().showDialog.value) {
                val isOnlineOrder =
                    viewModel.getOrderDetail()?.origin in listOf("applet", "online_ordering")
                if (!isOnlineOrder!!) {
                    MoreMenuItem(
                        iconId = R.drawable.ic_order_more_add_customer,
                        text = stringResource(id = R.string.seat_order_add_customer)
                    ) {
                        // Marks the customer list as loading. If any configured pay channel passes
                        // isDimeCredit and is open, it also disables the list's form, then closes
                        // the menu.
                        viewModel.getCustomerScreenState().listState.setLoadingMore(true)
                        val payChannelList = viewModel.getPaymentConfiguration().value?.payChannelList
                        val dimeCreditPayChannel = payChannelList?.find {
                            isDimeCredit(it) && it.is_open()
                        }
                        dimeCreditPayChannel?.run {
                            viewModel.getCustomerScreenState().listState.form.isEnabled = false
                        }
                        setIsShowMoreMenu(false)

                    }
                }
            }
        }
    }
}

@Composable
fun PageIndicatorView(pageCount: Int, currentPage: Int) {
    // Draws the indicator as a full-width row of dots, centred with 8dp gaps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.background()),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Draws one 8dp circle per page. With pageCount 3 and currentPage 1, the middle dot uses
        // the primary colour and the outer two use the secondary colour.
        repeat(pageCount) { page ->
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(
                        if (currentPage == page) {
                            AppColors2.primary()
                        } else {
                            AppColors2.secondary()
                        },
                        CircleShape
                    ),
            )
        }
    }
}
