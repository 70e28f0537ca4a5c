/*
 * Renders a side panel for one sub-order awaiting confirmation, driven entirely by state held in
 * OrderDetailViewModel. ToConfirmOrderDetailView is the entry point: it shows only while
 * dishesInclusiveTax is true, puts a tappable backdrop beside a fixed-width panel, and stacks
 * TitleBar, OrderDetailView and OtherDetailView above an action bar. Every section reads the same
 * sub-order, newSubOrders at selectedIndex, and isLoading switches the title, colors and available
 * actions between the abnormal and to-confirm variants. Remembered local flags open three
 * confirmation dialogs, a print menu and a dish picker, whose callbacks call viewModel methods to
 * confirm, cancel, mark or print. Closing through the back icon or the backdrop clears
 * dishesInclusiveTax and isLoading, then refreshes the order detail.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.ClipboardUtils
import com.fensaren.data.user.model.permissionAbnormal
import com.fensaren.data.user.model.permissionCancelOrder
import com.fensaren.data.user.model.permissionToNormal
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.order.dialog.SearchField
import app.shift.ShopSettingsStore
import app.util.DateFormatter
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ext.isTrue
import printer.ui.DishPicker
import printer.ui.PrintMenu

/**
 * Shows the status header, then the dishes and remark of the selected sub-order. If orderDetail is
 * null or selectedIndex is out of range, getOrNull yields null, so only the header and the two
 * dashed dividers render. Each dish is drawn tagged when seatList contains the sub-order's id, so
 * either all dishes of the sub-order are tagged or none are.
 */
@Composable
fun OrderDetailView(viewModel: OrderDetailViewModel) {
    /* 顶部：当前状态 */
    Row (
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ){
        // The header text comes straight from pendingTextState, so this composable recomposes
        // whenever the view model updates it.
        Text(
            text = viewModel.pendingTextState.value,
            color = AppColors2.textPrimary(),
            style = AppTypography.statusText(),
        )
    }
    CommonDashDivider(modifier = Modifier.padding(horizontal = 16.dp))

    viewModel.orderDetail.value?.newSubOrders?.getOrNull(viewModel.selectedIndex)?.let { order ->
        /* 中间：商品信息、备注 */
        order.dishesItems.items?.let { detailViewItems ->
            detailViewItems.forEachIndexed { index, item ->
                DishItemView(item = item, index = index, isTag = viewModel.seatList.contains(order.id))
                // Draws a divider after every dish but the last. With three items the bound is 3 -
                // 1 = 2, so dividers follow indexes 0 and 1 only. Inside the let the list is
                // non-null, so the fallback of 1 is not reached here.
                if (index != (order.dishesItems.items?.size ?: 1) - 1) {
                    CommonDivider(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = AppColors2.divider()
                    )
                }
            }
        }
        // The remark block, with its leading divider, appears only for a non-null, non-blank
        // remark; whitespace-only remarks are hidden.
        if (!order.remark.isNullOrBlank()) {
            CommonDivider(modifier = Modifier.padding(horizontal = 16.dp), color = AppColors2.divider())
            SearchField(modifier = Modifier.padding(16.dp), searchText = order.remark)
        }
    }

    CommonDashDivider(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp))

}

/**
 * Lists payment total, order type, order id, creation time and, when present, the creator for the
 * selected sub-order. It renders nothing at all when either the order detail or the selected
 * sub-order is missing.
 */
@Composable
fun OtherDetailView(viewModel: OrderDetailViewModel) {
    // Maps the sub-order's type code to a localized label. A null type is looked up as an empty
    // key, and any unmapped code yields an empty value text. For example "take-away" shows the
    // order_takeaway string. The map is rebuilt on each recomposition.
    val orderTypeMap = mapOf(
        "in-store" to StringResUtils.getStringResource(R.string.order_dine_in),
        "take-away" to StringResUtils.getStringResource(R.string.order_takeaway),
    )
    val order = viewModel.orderDetail.value
    val depositModel = viewModel.orderDetail.value?.newSubOrders?.getOrNull(viewModel.selectedIndex)
    // Returning early here keeps every later depositModel access non-null without further checks.
    if (order == null || depositModel == null) return
    Column (
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Column (
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Payment info ", style = AppTypography.titleMedium().copy(color = AppColors2.textPrimary()))
            Row (
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.order_total_amount),
                    style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary()),
                )
                // A missing fare or receivable_total is shown as a formatted zero. The weight lets
                // the value fill the row's remaining width, right-aligned and cut with an ellipsis
                // at one line, so a long amount never pushes the label out.
                Text(
                    textAlign = TextAlign.End,
                    text = MoneyFormatter.formatMoney(depositModel.fare?.receivable_total ?: 0),
                    modifier = Modifier.weight(1f, true),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.bodyMedium().copy(color = AppColors2.amountText()),
                )
            }
        }

        CommonDashDivider()

        Row (
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.order_type),
                style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary()),
            )
            Text(
                textAlign = TextAlign.End,
                text = orderTypeMap[depositModel.type ?: ""] ?: "",
                modifier = Modifier.weight(1f, true),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyMedium().copy(color = AppColors2.secondaryText()),
            )
        }

        // Tapping anywhere in the id row copies the sub-order id. The id is read again at click
        // time rather than captured, so it follows the current selection. If it is null, an empty
        // string is copied and the success toast still shows.
        Row (
            modifier = Modifier.clickableNoIndication {
                val orderId = viewModel.orderDetail.value?.newSubOrders?.getOrNull(viewModel.selectedIndex)?.id ?: ""
                ClipboardUtils.copyText(orderId)
                ToastHelper.showSuccessRes(R.string.order_copy_success)
            },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.order_id),
                style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary()),
            )

            Text(
                textAlign = TextAlign.End,
                text = viewModel.orderDetail.value?.newSubOrders?.getOrNull(viewModel.selectedIndex)?.id ?: "",
                modifier = Modifier.weight(1f, true),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyMedium().copy(color = AppColors2.secondaryText()),
            )
            // Separator and copy icon are decorative; the click handling sits on the whole row,
            // not on the icon.
            Text(
                text = "｜",
                modifier = Modifier.padding(horizontal = 2.dp),
                style = AppTypography.bodyMedium().copy(color = AppColors2.secondaryText()),
            )
            Image(
                painter = painterResource(id = R.drawable.ic_copy),
                contentDescription = null,
                colorFilter = ColorFilter.tint(AppColors2.iconTint()),
                modifier = Modifier.size(16.dp).background(Color.White),
            );
        }

        Row (
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.order_time),
                style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary()),
            )
            // Creation time is formatted with a fixed year-to-seconds pattern through
            // DateFormatter.
            Text(
                textAlign = TextAlign.End,
                text = DateFormatter.format(depositModel.createAt, "yyyy-MM-dd HH:mm:ss"),
                modifier = Modifier.weight(1f, true),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyMedium().copy(color = AppColors2.secondaryText()),
            )
        }

        // The creator row is omitted when order_by is null or blank, so the empty-string fallback
        // inside it is never used for null.
        if (!depositModel.order_by.isNullOrBlank()) {
            Row (
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.order_creator),
                    style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary()),
                )
                Text(
                    textAlign = TextAlign.End,
                    text = depositModel.order_by ?: "",
                    modifier = Modifier.weight(1f, true),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.bodyMedium().copy(color = AppColors2.secondaryText()),
                )
            }
        }
    }
}

/**
 * Top bar with back icon, status title and print button. isLoading picks the abnormal or
 * to-confirm look for the bar and the button. printOnClick is the only way this composable reports
 * a print request; the parent decides what it opens.
 */
@Composable
fun TitleBar(orderDetailViewModel: OrderDetailViewModel, printOnClick: () -> Unit) {

    // The bar background and the print box background use the same isLoading choice, so both
    // switch together.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(
                if (orderDetailViewModel.isLoading.value) {
                    AppColors2.activeBackground()
                } else {
                    AppColors2.inactiveBackground()
                }
            )
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_toconfirm_back),
            contentDescription = null,
            modifier = Modifier.size(18.dp).clickableNoIndication {
                // Same close sequence as the backdrop: clearing dishesInclusiveTax makes
                // ToConfirmOrderDetailView return early on the next composition, isLoading is
                // reset, and then the order detail is refreshed.
                orderDetailViewModel.dishesInclusiveTax.value = false
                orderDetailViewModel.isLoading.value = false
                orderDetailViewModel.refreshOrderDetail()
            }
        )

        // When isLoading is true the title reads as the abnormal status, otherwise as the
        // to-confirm status.
        Text(
            text = if (orderDetailViewModel.isLoading.value) {
                stringResource(id = R.string.order_abnormal)
            } else {
                stringResource(id = R.string.order_status_toConfirm)
            },
            style = AppTypography.titleSmall().copy(color = Color.White)
        )

        // Clip is applied before background and border so both follow the small shape. The border
        // is secondaryText in the abnormal state and white otherwise.
        Box(
            modifier = Modifier
                .width(66.dp)
                .height(28.dp)
                .clip(AppShapes.smallShape())
                .background(
                    if (orderDetailViewModel.isLoading.value) {
                        AppColors2.activeBackground()
                    } else {
                        AppColors2.inactiveBackground()
                    }
                )
                .border(
                    width = 1.dp,
                    color = if (orderDetailViewModel.isLoading.value) {
                        AppColors2.secondaryText()
                    } else {
                        Color.White
                    },
                    shape = AppShapes.smallShape()
                )
                .clickableNoIndication {
                    printOnClick.invoke()
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.common_print),
                    style = AppTypography.labelSmall().copy(color = Color.White)
                )
            }
        }

    }
}

/**
 * Entry panel for a to-confirm sub-order. It composes the backdrop, the content panel, the action
 * bar with its confirmation dialogs, and the print overlays. Its own state is only the five
 * visibility flags; all order data and actions go through the view model.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun ToConfirmOrderDetailView(viewModel: OrderDetailViewModel) {
    // This return comes before the remember calls, so the flags below leave composition while the
    // panel is hidden and start again as false each time it reappears.
    if (!viewModel.dishesInclusiveTax.value) return
    // Each flag is a MutableState whose value is read during composition to show an overlay or
    // dialog; the var holders themselves are never reassigned.
    var printMenuVisible = remember { mutableStateOf(false) }
    var dishPickerVisible = remember { mutableStateOf(false) }
    var markAbnormalDialogState = remember { mutableStateOf(false) }
    var markNormalDialogState = remember { mutableStateOf(false) }
    var cancelOrderDialogState = remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // The backdrop takes all width left of the panel through its weight. Tapping it closes
            // the panel with the same three steps as the back icon.
            Spacer(
                modifier = Modifier
                    .weight(1f, true)
                    .fillMaxHeight()
                    .background(AppColors2.pageBackground())
                    .clickableNoIndication {
                        viewModel.dishesInclusiveTax.value = false
                        viewModel.isLoading.value = false
                        viewModel.refreshOrderDetail()
                    }
            )

            // Fixed 364dp panel. SpaceBetween keeps the title bar at the top and the action bar at
            // the bottom.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(364.dp)
                    // consumes clicks so they do not reach the backdrop
                    .clickableNoIndication { }
                    .background(Color.White),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {

                TitleBar(
                    orderDetailViewModel = viewModel
                ) {
                    printMenuVisible.value = true
                }

                // The weight limits the scroll area to the height between the title bar and the
                // divider. Only this middle section scrolls, so the actions stay visible.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f, true)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    OrderDetailView(viewModel)
                    Column (
                        modifier = Modifier.padding(bottom = 72.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        OtherDetailView(viewModel)
                    }
                }

                CommonDivider(
                    modifier = Modifier.padding(vertical = 16.dp),
                )

                Row(
                    modifier = Modifier.fillMaxWidth().height(72.dp).padding(horizontal = 16.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // In the abnormal state the only action is marking the order normal, and only
                    // with that permission. Otherwise the bar offers mark-abnormal and cancel,
                    // each behind its own permission, plus confirm. Each permission button appears
                    // only when isTrue() holds for the current user's result.
                    if (viewModel.isLoading.value) {
                        if (ShopSettingsStore.currentUser.value?.permissionToNormal().isTrue()) {
                            OutlineButton(modifier = Modifier.weight(1f), text = stringResource(id = R.string.order_mark_normal_title), onClick = {
                                markNormalDialogState.value = true
                            })
                        }
                    } else {
                        if (ShopSettingsStore.currentUser.value?.permissionAbnormal().isTrue()) {
                            // Fixed 38dp icon button. Unlike the weighted buttons it keeps its
                            // width, and the others share the rest of the row.
                            Box(modifier = Modifier.clip(AppShapes.buttonShape()).height(40.dp).width(38.dp)
                                .border(width = 1.dp, color = AppColors2.iconTint(), shape = AppShapes.buttonShape())
                                .clickableNoIndication {
                                    markAbnormalDialogState.value = true
                                },
                                contentAlignment = Alignment.Center) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_abnormal),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                )
                            }
                        }
                        if (ShopSettingsStore.currentUser.value?.permissionCancelOrder().isTrue()) {
                            OutlineButton(modifier = Modifier.weight(1f), text = stringResource(id = R.string.common_cancel), onClick = {
                                cancelOrderDialogState.value = true
                            })
                        }
                        // Confirm needs no permission check. After confirmSubOrder is called,
                        // tableCode becomes "to_pay" when hisSubOrders is non-null and
                        // newSubOrders has exactly one entry. For example, one new sub-order and
                        // any history list gives "to_pay".
                        PrimaryButton(modifier = Modifier.weight(1f), text = stringResource(id = R.string.common_confirm), onClick = {
                            viewModel.confirmSubOrder()
                            viewModel.orderDetail.value?.hisSubOrders?.size?.let { size ->
                                if (size >= 0 ) {
                                    val subOrders = viewModel.orderDetail.value?.newSubOrders
                                    if (subOrders?.size == 1) viewModel.tableCode.value = "to_pay"
                                }
                            }
                        })
                    }
                    /* 二次确认 */
                    CommonDialog(
                        show = cancelOrderDialogState.value,
                        content = stringResource(id = R.string.order_cancel_dialog),
                        confirmButtonText = stringResource(id = R.string.common_confirm),
                        cancelButtonText = stringResource(id = R.string.common_cancel),
                        confirmAction = {
                            viewModel.orderDetail.value?.hisSubOrders.let {
                                // For cancel the history list must be non-empty, not just
                                // non-null. With two history entries and one new sub-order,
                                // tableCode becomes "to_pay". This assignment happens before
                                // cancelSubOrder is called, and the dialog closes afterwards.
                                if (it != null && it.size > 0) {
                                    if (viewModel.orderDetail.value?.newSubOrders?.size == 1) viewModel.tableCode.value = "to_pay"
                                }
                            }
                            viewModel.cancelSubOrder()
                            cancelOrderDialogState.value = false
                        },
                        cancelAction = {
                            cancelOrderDialogState.value = false
                        },
                        dismissAction = {
                            cancelOrderDialogState.value = false
                        }
                    )
                    /* 二次确认 */
                    CommonDialog(
                        show = markAbnormalDialogState.value,
                        title = stringResource(id = R.string.order_mark_abnormal_title),
                        content = stringResource(id = R.string.order_mark_abnormal),
                        confirmButtonText = stringResource(id = R.string.common_confirm),
                        cancelButtonText = stringResource(id = R.string.common_cancel),
                        confirmAction = {
                            viewModel.markAsAbnormal()
                            markAbnormalDialogState.value = false
                        },
                        cancelAction = {
                            markAbnormalDialogState.value = false
                        },
                        dismissAction = {
                            markAbnormalDialogState.value = false
                        }
                    )

                    /* 二次确认 */
                    CommonDialog(
                        show = markNormalDialogState.value,
                        title = stringResource(id = R.string.order_mark_normal_title),
                        content = stringResource(id = R.string.order_mark_normal),
                        confirmButtonText = stringResource(id = R.string.common_confirm),
                        cancelButtonText = stringResource(id = R.string.common_cancel),
                        confirmAction = {
                            viewModel.markAsNormal()
                            markNormalDialogState.value = false
                        },
                        cancelAction = {
                            markNormalDialogState.value = false
                        },
                        dismissAction = {
                            markNormalDialogState.value = false
                        }
                    )
                }

            }

        }

    }

    /* 打印菜单 */
    if (printMenuVisible.value) {
        // Confirm prints the whole sub-order and leaves the menu open. Choosing dishes opens the
        // picker on top of the still-visible menu. Tag printing closes the menu first and then
        // calls printTag.
        PrintMenu(
            onConfirm = {
                viewModel.printOrder(isSubOrder = true)
            },
            onSelectDish = {
                dishPickerVisible.value = true
            },
            onSelectTag = {
                printMenuVisible.value = false
                viewModel.printTag()
            },
            onCancel = {
                printMenuVisible.value = false
            }
        )
    }
    /* 选择打印菜品 */
    if (dishPickerVisible.value) {
        // The picker lists collectDistinctDishes(true). On confirm it hides itself before printing
        // the chosen items as a sub-order. Only the picker flag is cleared, so the print menu
        // underneath stays visible until it is cancelled.
        DishPicker(
            items = viewModel.collectDistinctDishes(true),
            onConfirm = {
                dishPickerVisible.value = false
                viewModel.printDishesItems(items = it, isSubOrder = true)
            },
            onCancel = {
                dishPickerVisible.value = false
            }
        )
    }
}
