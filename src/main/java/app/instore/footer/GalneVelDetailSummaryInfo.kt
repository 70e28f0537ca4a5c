/*
 * Renders the summary strip at the top of an order detail: a fixed-width status panel on the left
 * and a grid of key order fields on the right, both read from one OrderDetailV4. The status panel
 * first turns the order's raw status strings into an Order through buildOrderStatusInfo. It then
 * resolves that Order to an OrderStatus with the strategy for the shop's order mode. A when block
 * maps the result to a StatusIndicator holding an icon, a label and a background colour. The table
 * number, pickup code or bar-tab customer name is drawn above that indicator.
 */
package app.instore.footer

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

import order.status.OrderStatus
import order.status.Order
import order.status.OrderStatusStrategyProvider
import orderstatus.toLabel

import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.isBarTabOrder
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridItem
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridView
import com.fensaren.module_order_list.R

import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import format.localizeFilterValue
import theme.AppColors
import theme.AppTypography

/**
 * Builds four grid items in a fixed sequence: order id, total, server and source. Only the order
 * id allows copying, and only the receivable total is bold. The total is formatted by
 * MoneyFormatter from fare.receivable_total.
 */
@Composable
fun GridView(orderDetail: OrderDetailV4) {
    val list = arrayOf(
        SummaryInfoGridItem(
            label = stringResource(R.string.order_id),
            value = orderDetail.order_id,
            allowCopy = true
        ),
        SummaryInfoGridItem(
            label = stringResource(R.string.order_detail_total),
            value = MoneyFormatter.formatMoney(orderDetail.fare.receivable_total),
            isBold = true
        ),
        SummaryInfoGridItem(
            label = stringResource(R.string.server),
            value = (if (orderDetail.order_by.isNullOrEmpty()) "-" else orderDetail.order_by!!),
        ),
        SummaryInfoGridItem(
            label = stringResource(R.string.new_print_order_source),
            value = (localizeFilterValue(
                    FilterType.Source,
                    orderDetail.origin
                )).capitalizeWords()
        )
    )
    SummaryInfoGridView(list = list.toList())
}

/**
 * Lays out an 88dp-high row inside 20dp side and bottom padding. The clip comes after the padding,
 * so the 12dp rounded corners apply to the inner area rather than the padded one.
 */
@Composable
fun GalneVelDetailSummaryInfo(orderDetail: OrderDetailV4) {
    Row(
        modifier = Modifier
            .padding(
                start = 20.dp,
                end = 20.dp,
                bottom = 20.dp,
                top = 0.dp
            )
            .fillMaxWidth()
            .height(88.dp)
            .clip(RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The status panel is fixed at 200dp wide and takes the full row height, so its background
        // colour fills that whole block.
        Box(
            modifier = Modifier
                .width(200.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            OrderStatusView(orderDetail)
        }

        // weight(1f) gives the grid all the width left over after the 200dp status panel.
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

/**
 * The order mode comes from the shop's order-status flow setting combined with the order type.
 * When there is no flow setting, the mode falls back to OrderMode.SIMPLE. The resolved status
 * therefore depends on both the shop setting and the order itself.
 */
@Composable
fun OrderStatusView(orderDetail: OrderDetailV4) {
    val flowSetting = ShopUtil.orderStatusFlowSetting
    val mode = flowSetting?.let { ShopUtil.toOrderMode(it, orderDetail.type) }
        ?: OrderMode.SIMPLE
    // The strategy for the chosen mode decides which OrderStatus the raw status strings represent.
    // The same order can resolve differently under different modes.
    val status = OrderStatusStrategyProvider.instance
        .strategyFor(mode)
        .resolve(orderDetail.buildOrderStatusInfo())
    // Each branch compares the resolved status by equality with an OrderStatus singleton instance.
    // WaitingToReceive takes its label from status.toLabel(), while every other branch uses a
    // string resource. SendToCustomer is shown as completed with the success colour. Refunded
    // keeps the error icon but uses the warning colour. Any unmatched status gets no icon, an
    // empty label and the error background.
    val indicator: StatusIndicator = run {
        when (status) {
            OrderStatus.WaitingToReceive.instance -> StatusIndicator(
                painterResource(R.drawable.ic_preparing_svg),
                status.toLabel(),
                AppColors.processing()
            )

            OrderStatus.Making.instance -> StatusIndicator(
                painterResource(R.drawable.ic_preparing_svg),
                stringResource(R.string.quick_order_delivery_order_type_preparing),
                AppColors.processing()
            )

            OrderStatus.ProductionComplete.instance -> StatusIndicator(
                painterResource(R.drawable.ic_preparing_svg),
                stringResource(R.string.delivery_order_type_ready),
                AppColors.processing()
            )

            OrderStatus.SendToCustomer.instance -> StatusIndicator(
                painterResource(R.drawable.ic_tips_success),
                stringResource(R.string.order_status_completed),
                AppColors.success()
            )

            OrderStatus.ReadyForPickup.instance -> StatusIndicator(
                painterResource(R.drawable.ic_preparing_svg),
                stringResource(R.string.delivery_order_type_ready),
                AppColors.processing()
            )

            OrderStatus.Delivering.instance -> StatusIndicator(
                painterResource(R.drawable.ic_preparing_svg),
                stringResource(R.string.order_delivering),
                AppColors.processing()
            )

            OrderStatus.Canceled.instance -> StatusIndicator(
                painterResource(R.drawable.ic_tips_error),
                stringResource(R.string.order_status_canceled),
                AppColors.error()
            )

            OrderStatus.Refunded.instance -> StatusIndicator(
                painterResource(R.drawable.ic_tips_error),
                stringResource(R.string.order_status_refunded),
                AppColors.warning()
            )

            else -> StatusIndicator(null, "", AppColors.error())
        }
    }

    // The indicator's background colour is applied to the full panel, not just to the label.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(indicator.backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The table and pickup line is placed above the icon and label row, 8dp apart.
            TableNumAndPickupCode(orderDetail)
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is null only in the fallback branch. In that case the row draws just
                // the empty label text.
                if (indicator.icon != null)
                    Image(
                        painter = indicator.icon,
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                // The first argument of TextStyle.copy is the text colour, so this overrides the
                // bodyMedium colour with textPrimary.
                Text(
                    text = indicator.label,
                    style = AppTypography.bodyMedium().copy(AppColors.textPrimary())
                )
            }

        }
    }
}

/**
 * For bar-tab orders this shows only the customer name, or an empty text when there is no bar-tab
 * info. For other orders it shows the table number and the pickup code, each only when non-null
 * and non-empty.
 */
@Composable
fun TableNumAndPickupCode(orderDetail: OrderDetailV4) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (orderDetail.isBarTabOrder()) {
            Text(
                text = orderDetail.bar_tab_info?.customer_name ?: "",
                color = AppColors.textPrimary(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.bodyLarge()
            )
        } else {
            // For example, a table number of "12" with pickup code "A7" shows "12 (#A7)", while a
            // missing or empty table number shows just "#A7".
            orderDetail.table?.table_num?.takeIf { it.isNotEmpty() }?.let { tableNum ->
                Text(
                    text = tableNum,
                    color = AppColors.textPrimary(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.bodyLarge()
                )
            }
            orderDetail.pick_up_code?.takeIf { it.isNotEmpty() }?.let { pickupCode ->
                // After a table number the pickup code is shown in parentheses
                Text(
                    text = if (orderDetail.table?.table_num.isNullOrEmpty().not())
                        " (#${pickupCode})" else "#${pickupCode}",
                    color = AppColors.textPrimary(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.bodyLarge()
                )
            }
        }
    }
}

/**
 * Converts the nullable order, meal-prepare and paid status strings to empty strings so the Order
 * always receives non-null values. fulfillmentStatus is passed through unchanged.
 */
fun OrderDetailV4.buildOrderStatusInfo(): Order {
    // Each local val shadows the receiver property of the same name. The right-hand side still
    // reads the OrderDetailV4 property, because the local is not in scope within its own
    // initializer.
    val orderStatus = orderStatus ?: ""
    val mealPrepareStatus = mealPrepareStatus ?: ""
    val paidStatus = paidStatus ?: ""
    return Order(
        orderStatus,
        mealPrepareStatus,
        paidStatus,
        fulfillmentStatus
    )
}
