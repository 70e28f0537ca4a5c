package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.ext.getSelectExtraOptionsShowText
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors
import theme.AppTypography

/*
 * The rows of an order's dishes on the order detail: a dish line, a round's (sub order's) head,
 * a seat's head and a round's note.
 */

/**
 * One ordered dish: name, quantity, chosen options, price; a cancelled / returned dish is struck
 * through. [selected] highlights it; a tap runs [onClick].
 */
@Composable
fun DishItemView(
    dishItem: DishesItem,
    selected: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit = {},
) {
    val voided = dishItem.status == "canceled" || dishItem.status == "food_back"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) AppColors.selectedBackground() else AppColors.background())
            .clickableNoIndication { onClick() }
            .padding(start = 20.dp, end = 16.dp, top = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = dishItem.quantity.toString() + " ×",
                modifier = Modifier.padding(end = 8.dp),
                style = AppTypography.body().copy(color = AppColors.textPrimary()),
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = dishItem.spuName.ifEmpty { dishItem.name },
                    style = AppTypography.body().copy(
                        color = if (voided) AppColors.textSecondary() else AppColors.textPrimary(),
                        textDecoration = if (voided) TextDecoration.LineThrough else null,
                    ),
                )
                val options = dishItem.getSelectExtraOptionsShowText(false)
                if (options.isNotEmpty()) {
                    Text(text = options, style = AppTypography.body().copy(color = AppColors.textSecondary()))
                }
                if (!dishItem.remark.isNullOrBlank()) {
                    Text(text = dishItem.remark.orEmpty(), style = AppTypography.body().copy(color = AppColors.textSecondary()))
                }
            }
            Text(
                text = MoneyFormatter.formatMoney(dishItem.fare?.sub_total ?: 0L),
                style = AppTypography.body().copy(
                    color = AppColors.textPrimary(),
                    textDecoration = if (voided) TextDecoration.LineThrough else null,
                ),
            )
        }
        if (showDivider) Divider(modifier = Modifier.padding(top = 8.dp), color = AppColors.divider())
    }
}

/** A dish of a round (sub order); clickable only when [onClick] is given. */
@Composable
fun DishItemView(item: DishesItem, isSelected: Boolean = false, onClick: (() -> Unit)? = null) =
    DishItemView(dishItem = item, selected = isSelected, showDivider = true, onClick = { onClick?.invoke() })

/** A dish of a round waiting to be confirmed ([isTag]: the round is marked). */
@Composable
fun DishItemView(item: DishesItem, index: Int, isTag: Boolean) =
    DishItemView(dishItem = item, selected = isTag, showDivider = index >= 0)

/** The head of a seat's dishes ("Seat 3"); [showSendTimeView] marks a seat with newly sent dishes. */
@Composable
fun DishPriceView(seatNum: String, showSendTimeView: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = stringResource(R.string.seat_order_seat) + " " + seatNum,
            style = AppTypography.title().copy(color = AppColors.textPrimary()),
        )
        if (showSendTimeView) Text(text = "•", style = AppTypography.title().copy(color = AppColors.primary()))
    }
}

/**
 * The head of a round (sub order) of the order: its number, when it was sent ([showTime]) and
 * whether it is a new round waiting to be confirmed ([isNew]); a tap on a new round opens it
 * (ToConfirmOrderDetailView: confirm, cancel, mark abnormal or normal again).
 */
@Composable
fun SubOrderHeader(
    viewModel: OrderDetailViewModel,
    subOrder: SubOrderModel,
    index: Int,
    showTime: Boolean,
    isNew: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickableNoIndication(enabled = isNew) {
            viewModel.selectedIndex = index
            viewModel.isLoading.value = subOrder.is_abnormal == true
            viewModel.dishesInclusiveTax.value = true
        }.padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = "#" + (index + 1) + if (isNew) " · " + stringResource(R.string.order_status_to_confirm) else "",
            style = AppTypography.title().copy(color = if (isNew) AppColors.primary() else AppColors.textPrimary()),
        )
        if (showTime) {
            Text(
                text = subOrder.create_at?.let { app.util.DateFormatter.format(it, "HH:mm") }.orEmpty(),
                style = AppTypography.body().copy(color = AppColors.textSecondary()),
            )
        }
    }
}

/** A round's note under its dishes. */
@Composable
fun RemarkView(remark: String) {
    Text(
        text = stringResource(R.string.common_remark) + ": " + remark,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
        style = AppTypography.body().copy(color = AppColors.textSecondary()),
    )
}

/** A round's note in the seat layout ([struck]: the round was cancelled). */
@Composable
fun ReceiptPrinter(note: String, struck: Boolean) = RemarkView(remark = note)

/** A round's dishes under the argument name the order content uses. */
@Composable
fun OrderedContentSubOrderDishListView(subOrder: SubOrderModel, orderDetailViewModel: OrderDetailViewModel, unit: Unit = Unit) =
    OrderedContentSubOrderDishListView(subOrder = subOrder, viewModel = orderDetailViewModel)

/** A dish of a seat's list. */
val SeatDishListItemModel.dishItem: DishesItem get() = dish

/** The order's dishes by seat. */
val OrderDetailViewModel.seatDishesMap: Map<String, MutableList<SeatDishListItemModel>> get() = seatDishMap

/**
 * The order detail's cart panel (OrderDetailShopCartView); the panel reads its flags (amending,
 * bar tab status, pre-auth, print, pay) from the view model itself.
 */
@Composable
fun orderDetailShopCart(
    model: OrderDetailViewModel,
    allowAmend: Boolean,
    isNotGiftCard: Boolean,
    isBarTabOrder: Boolean,
    status: String?,
    onPreAuth: () -> Unit,
    onPrintOrder: (() -> Unit)?,
    onPayBill: () -> Unit,
) = OrderDetailShopCartView(model)
