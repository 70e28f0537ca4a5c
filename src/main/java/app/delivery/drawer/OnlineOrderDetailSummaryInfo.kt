/*
 * Renders the summary header of an online delivery order as a fixed-width status panel beside a
 * grid of key facts. OnlineOrderDetailSummaryInfo lays out a row in which OrderStatusView fills a
 * 200dp box and GridView takes the remaining width. OrderStatusView picks a status-flow strategy
 * from the shop's flow setting and the order's delivery method. It feeds that strategy a snapshot
 * built by toStatusSnapshot, then maps the resolved status to an icon, a label and a background
 * colour. GridView builds its items with nulls for rows that do not apply and filters those out
 * before handing the list to SummaryInfoGridView.
 */
package app.delivery.drawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import theme.AppColors
import theme.AppTypography

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.isOrderPinOrder
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridItem
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridView
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel

import order.status.Order
import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider
import orderstatus.toLabel

@Composable
fun GridView(orderDetail: DeliveryOrderDetailModel) {
    // Both kinds of order end with four items. A non-pin order shows order id, amount, server and
    // source. A pin order shows order id, amount, order-by and a fixed online-ordering source row.
    // The nulls from the two conditional entries are dropped by filterNotNull.
    SummaryInfoGridView(
        items = listOf(
        SummaryInfoGridItem(title = stringResource(id = R.string.order_id), orderDetail.orderId, allowCopy = true),
        SummaryInfoGridItem(title = stringResource(id = R.string.common_amount), MoneyFormatter.formatMoney(orderDetail.fare.totalPrice), isBold = true),
        if (!isOrderPinOrder(orderDetail)) SummaryInfoGridItem(title = stringResource(id = R.string.server), "-") else null,
        SummaryInfoGridItem(
            title = if (isOrderPinOrder(orderDetail)) stringResource(id = R.string.delivery_detail_order_by) else stringResource(id = R.string.new_print_order_source),
            value = when (orderDetail.platform) {
                "shopeefood", "haat", "veltalia" -> {
                    // Orders from these three platforms are always labelled as customer orders,
                    // whatever order_by holds.
                    stringResource(id = R.string.delivery_detail_customer)
                }
                else -> {
                    // Only the values "customer" and "waiter" are translated to localized labels.
                    when (orderDetail.order_by) {
                        "customer" -> {
                            stringResource(id = R.string.delivery_detail_customer)
                        }

                        "waiter" -> {
                            stringResource(id = R.string.delivery_detail_waiter)
                        }

                        else -> {
                            // Any other order_by value is shown as it stands, and a null order_by
                            // shows as an empty string.
                            orderDetail.order_by ?: ""

                        }
                    }
                }
            }
        ),
        if (isOrderPinOrder(orderDetail)) SummaryInfoGridItem(
            title = stringResource(id = R.string.new_print_order_source),
            value = stringResource(R.string.online_ordering).capitalizeWords()
        ) else null
    ).filterNotNull())
}

@Composable
fun OnlineOrderDetailSummaryInfo(orderDetail: DeliveryOrderDetailModel) {
    // The row is a fixed 88dp tall and clipped to 12dp rounded corners, so the status panel's
    // background, which fills its box, also takes the rounded outer corners.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp)
            .fillMaxWidth()
            .height(88.dp)
            .clip(RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,

        ) {

        // The fixed 200dp width keeps the status panel the same size whatever the grid contents
        // are.
        Box(modifier = Modifier
            .width(200.dp)
            .fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            OrderStatusView(orderDetail)
        }

        // weight(1f) gives the grid all the width left after the 200dp status box and the padding.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
           GridView(orderDetail)
        }
    }
}

@Composable
fun OrderStatusView(orderDetail: DeliveryOrderDetailModel) {
    val model = viewModel<DeliveryOrderOperationViewModel>()
    // Resolve the active status-flow mode; SIMPLE when there is no flow setting or no mode for it.
    val flowSetting = ShopUtil.orderStatusFlowSetting
    val orderMode = flowSetting?.let { ShopUtil.toOrderMode(it, orderDetail.deliveryMethod) } ?: OrderMode.SIMPLE
    // The strategy is chosen per mode, and it alone turns the snapshot into a status.
    val strategy = OrderStatusStrategyProvider.instance.strategyFor(orderMode)
    val orderSnapshot = orderDetail.toStatusSnapshot()
    val current = strategy.resolveStatus(orderSnapshot)
    // Each branch compares the resolved status with a shared singleton instance. A status not
    // listed here falls through to the else branch.
    val data = when (current) {
        // This branch, SendToCustomer and Canceled show the status's own label through toLabel,
        // while the other branches use explicit strings.
        OrderStatus.WaitingToReceive.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_preparing_svg),
            current.toLabel(),
            AppColors.statusDefault()
        )

        OrderStatus.Making.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_preparing_svg),
            stringResource(R.string.quick_order_delivery_order_type_preparing),
            AppColors.statusDefault()
        )

        // ProductionComplete and ReadyForPickup share the same icon, text and colour, so the panel
        // looks the same for both.
        OrderStatus.ProductionComplete.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_preparing_svg),
            stringResource(R.string.delivery_order_type_ready),
            AppColors.statusDefault()
        )

        OrderStatus.SendToCustomer.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_tips_success),
            current.toLabel(),
            AppColors.statusSuccess()
        )

        OrderStatus.ReadyForPickup.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_preparing_svg),
            stringResource(R.string.delivery_order_type_ready),
            AppColors.statusDefault()
        )

        OrderStatus.Delivering.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_preparing_svg),
            stringResource(R.string.order_delivering),
            AppColors.statusDefault()
        )

        // Canceled and Refunded share the error icon but differ in background, error versus
        // warning.
        OrderStatus.Canceled.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_tips_error),
            current.toLabel(),
            AppColors.statusError()
        )

        OrderStatus.Refunded.instance -> OrderStatusViewData(
            painterResource(R.drawable.ic_tips_error),
            stringResource(R.string.order_status_refunded),
            AppColors.statusWarning()
        )


        else -> {
            // An unmatched status shows no icon and empty text on an error background, while the
            // meal number above still renders.
            OrderStatusViewData(
                null,
                "",
                AppColors.statusError()
            )
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(data.backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(
                8.dp
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A blank meal number shows "-", otherwise it gets a "#" prefix, so "12" becomes
            // "#12". Long values wrap to at most two lines and then end in an ellipsis.
            Text(
                text = if (orderDetail.mealNumber.isBlank()) "-" else "#" + orderDetail.mealNumber,
                style = AppTypography.titleStyle(),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = AppColors.textPrimary()
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    4.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is drawn only when a painter was chosen, and it is tinted white
                // whatever colours the drawable has.
                data.painter?.let {
                    Image(
                        painter = it,
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }
                Text(
                    text = data.statusText,
                    style = AppTypography.bodyStyle().copy(color = AppColors.textPrimary())
                )
            }
        }
    }

}

// Builds the status snapshot used by the status-flow strategy, with missing statuses as empty strings.
fun DeliveryOrderDetailModel.toStatusSnapshot(): Order {
    // Null order, meal-prepare and paid statuses become empty strings, while fulfillmentStatus is
    // passed through unchanged.
    return Order(
        orderStatus = orderStatus ?: "",
        mealPrepareStatus = mealPrepareStatus ?: "",
        paidStatus = paidStatus ?: "",
        fulfillmentStatus = fulfillmentStatus,
    )
}
