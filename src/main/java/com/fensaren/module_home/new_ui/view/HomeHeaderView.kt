/*
 * Builds the home screen's top bar: a weighted row of order-filter tabs with counts on the left,
 * then a search button and a cluster of action icons on the right. HomeHeaderView reads the filter
 * list from HomeViewModel and draws one HomeHeaderOrderType tab for each filter that has orders. A
 * tap on a tab writes the selected index, then reloads the processing count and the orders.
 * HomeHeaderEntryView collects several state flows (feature toggles, counters, printer connection)
 * and shows an icon only while its flag is true. Its icon taps go to action objects or to
 * CashBoxViewModel.
 */
package com.fensaren.module_home.new_ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.new_ui.HomeViewModel
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.module_home.R
import app.navigation.bar.HomeNavigationHelper
import app.fenvetix.state.FenveTixState
import app.callerid.CallerIdState
import app.ui.button.DrawableIconButton
import app.ui.button.ChipSurface
import theme.AppColors
import theme.AppTypography

/**
 * Each icon is recomposed from its collected flow, so an icon appears or disappears as soon as its
 * toggle flow emits, and its badge follows the counter flows.
 */
@Composable
fun HomeHeaderEntryView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so under the
    // same owner this is the same HomeViewModel that HomeHeaderView uses.
    val viewModel: HomeViewModel = viewModel()
    val deliveryViewModel: DeliveryOrderListViewModel = viewModel()

    val feature = HomeNavigationHelper

    val callServiceEnabled by feature.getCallServiceEnabledFlow().collectAsState()
    val callerPendingOrderSize by FenveTixState.getPendingCount().collectAsState()
    val callerIdEnabled by feature.getCallerIdEnabledFlow().collectAsState()
    val callerIdNoticeCount by CallerIdState.getCounter().collectAsState()
    val cashDrawerEnabled by feature.getCashDrawerEnabledFlow().collectAsState()
    val hasConnectedPrinter by PrinterStatusManager.instance.getHasConnectedPrinters()
        .collectAsState()

    val cashBoxViewModel: CashBoxViewModel = viewModel()
    val context = LocalContext.current
    // What the entries below open (the call-waiter panel, the caller ID calls).
    HomeHeaderActionHost()

    Row(
        modifier = Modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Call Service
        if (callServiceEnabled) {
            // The badge shows the pending count from FenveTixState; the other icons pass 0, so
            // only this button and the caller ID button carry a number.
            DrawableIconButton(
                icon = R.drawable.ic_home_call_service,
                badgeCount = callerPendingOrderSize
            ) {
                HomeCallServiceAction.open()
            }
        }

        // Caller ID
        if (callerIdEnabled) {
            DrawableIconButton(
                icon = R.drawable.ic_home_caller_id,
                badgeCount = callerIdNoticeCount
            ) {
                HomeCallerIdAction.open()
            }
        }

        // 第三方配送
        if (viewModel.getDeliveryEnabled().value == true && deliveryViewModel.getCanRefresh().value == true) {
            DrawableIconButton(
                icon = R.drawable.ic_home_delivery_platform_manage,
                badgeCount = 0
            ) {
                HomeDeliveryManageAction.open()
            }
        }

        // 钱箱
        if (cashDrawerEnabled) {
            DrawableIconButton(
                icon = R.drawable.ic_home_cash_drawer,
                badgeCount = 0
            ) {
                // The LocalContext captured above is passed on, because opening the drawer goes
                // through CashBoxViewModel with an Android context.
                cashBoxViewModel.openCashDrawer(context)
            }
        }

        // 打印
        if (hasConnectedPrinter) {
            // The test tag lets UI tests find the print queue button. isConnectedPrinter is
            // computed from whether the printer info pairs are non-empty when this composes.
            DrawableIconButton(
                icon = R.drawable.icon_home_print,
                badgeCount = 0,
                modifier = Modifier.testTag("home_print_queue"),
                isConnectedPrinter = !PrinterStatusManager.instance.getPrinterInfoPairs().isEmpty()
            ) {
                HomePrintAction.open()
            }
        }
    }
}

/**
 * Draws one filter tab. Selection switches both the chip and the inner box between the selected
 * tint and the surface colour. The filter colour is used only as the selected border.
 */
@Composable
fun HomeHeaderOrderType(
    isSelected: Boolean,
    text: String,
    filterColor: Color,
    onSelect: () -> Unit
) {
    ChipSurface(
        isSelected = isSelected,
        selectedBackground = AppColors.selectedTint(),
        background = AppColors.surfaceColor(),
        selectedBorderColor = filterColor,
        onClick = { onSelect() }
    ) {
        // The box has a fixed height of 54dp and a minimum width of 120dp, so short labels still
        // give an even tab. Only the top corners are rounded.
        Box(
            modifier = Modifier
                .height(54.dp)
                .widthIn(min = 120.dp)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .background(if (isSelected) AppColors.selectedTint() else AppColors.surfaceColor()),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text,
                modifier = Modifier.padding(horizontal = 16.dp),
                style = if (isSelected) {
                    AppTypography.boldStyle().copy(color = AppColors.selectedTextColor())
                } else {
                    AppTypography.regularStyle().copy(color = AppColors.normalTextColor())
                },
            )
        }
    }
}

@Composable
fun HomeHeaderView() {
    val viewModel: HomeViewModel = viewModel()
    val filters = viewModel.getOrderFilters()

    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.surfaceColor()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.fillMaxHeight().weight(1F),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A filter with no orders gets neither a tab nor a divider, but its index is kept, so
            // selection and counts still use the full list's positions.
            filters.forEachIndexed { index, it ->
                if (viewModel.hasOrdersForFilter(index)) {
                    HomeHeaderOrderType(
                        isSelected = viewModel.getSelectedFilterIndex().value == index,
                        text = "${stringResource(it.stringRes)} (${viewModel.getOrderCountForFilter(index)})",
                        filterColor = it.color ?: AppColors.defaultColor()
                    ) {
                        // The index is written before the reload and refresh, so both calls run
                        // after the selection has changed.
                        viewModel.getSelectedFilterIndex().value = index
                        viewModel.loadOrderProcessingCount()
                        viewModel.refreshOrder()
                    }

                    // A divider follows every tab except the one at the last index of the full
                    // list. With 3 filters, index 2 gets none.
                    if (index + 1 != filters.size) {
                        CommonDivider(
                            modifier = Modifier
                                .width(1.dp)
                                .height(20.dp),
                            color = AppColors.dividerColor()
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DrawableIconButton(
                icon = R.drawable.ic_home_search,
                badgeCount = 0
            ) {
                viewModel.searchOrders()
            }

            // The action icons sit in the same fixed-width row as search, to the right of the
            // weighted tab row.
            HomeHeaderEntryView()
        }
    }
}
