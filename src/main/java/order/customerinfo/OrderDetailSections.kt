package order.customerinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.OrderAddressInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO
import theme.AppColors
import theme.AppTypography

/** The customer and address blocks of an order detail. */
object CustomerInfoView {
    @Composable
    fun OrderCustomerInfoView(customer: OrderCustomerVO?) {
        order.customerinfo.OrderCustomerInfoView(customer)
    }

    @Composable
    fun OrderAddressInfoView(address: OrderAddressInfoVO?) {
        order.customerinfo.OrderAddressInfoView(address)
    }
}

/**
 * The dishes of an order, sub-order by sub-order (its time and remark), grouped by seat when the
 * dishes have seats. Cancelled dishes are struck through.
 */
@Composable
fun productInfoView(productInfo: List<OrderProductInfoVO>?) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        productInfo.orEmpty().forEach { subOrder ->
            Text(
                text = DateFormatter.format(subOrder.time ?: 0L, "MM-dd HH:mm"),
                style = AppTypography.bodySmall().copy(color = AppColors.secondaryText()),
            )
            subOrder.list.forEach { group ->
                group.seatNumber?.takeIf { it.isNotEmpty() }?.let { seat ->
                    Text(text = "${stringResource(R.string.seat_order_seat)} $seat", style = AppTypography.bodyMedium())
                }
                group.dishesList.orEmpty().forEach { dish ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        val style = AppTypography.bodyMedium().let {
                            if (dish.isCanceled) it.copy(textDecoration = TextDecoration.LineThrough) else it
                        }
                        Text(text = "${dish.name.orEmpty()} x${dish.quantity}", style = style)
                        Text(text = MoneyFormatter.formatMoney(dish.subTotal ?: 0L), style = style)
                    }
                    dish.remark?.takeIf { it.isNotEmpty() }?.let {
                        Text(text = it, style = AppTypography.bodySmall().copy(color = AppColors.secondaryText()))
                    }
                }
            }
            subOrder.remark?.takeIf { it.isNotEmpty() }?.let {
                Text(text = it, modifier = Modifier.padding(top = 4.dp), style = AppTypography.bodySmall())
            }
        }
    }
}

/** The refund of an order: who refunded it, when, how much and why. */
@Composable
fun refundInfoView(refundInfo: OrderRefundInfoVO?) {
    refundInfo ?: return
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            stringResource(R.string.print_refund_amount) to MoneyFormatter.formatMoney(refundInfo.amount ?: 0L),
            stringResource(R.string.server) to refundInfo.server.orEmpty(),
            stringResource(R.string.order_refund_reason) to refundInfo.reason.orEmpty(),
            stringResource(R.string.order_refund_time) to DateFormatter.format(refundInfo.time ?: 0L, "yyyy-MM-dd HH:mm"),
        ).forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(text = label, style = AppTypography.bodyMedium().copy(color = AppColors.secondaryText()))
                Text(text = value, style = AppTypography.bodyMedium())
            }
        }
    }
}

/** The tips of a payment, as a bill detail row (hidden when there are none). */
@Composable
fun TipsAmountView(tipsAmount: Long?) {
    if ((tipsAmount ?: 0L) <= 0L) return
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = stringResource(R.string.tips_tips), style = AppTypography.bodyMedium().copy(color = AppColors.secondaryText()))
        Text(text = MoneyFormatter.formatMoney(tipsAmount ?: 0L), style = AppTypography.bodyMedium())
    }
}

/** A bill's dishes: name, quantity and subtotal, with the dish's remark under it. */
@Composable
fun showDishList(dishes: List<com.fensaren.module_delivery.common.model.DishesItemVO>?) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        dishes.orEmpty().forEach { dish ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                val style = AppTypography.bodyMedium().let {
                    if (dish.isCanceled) it.copy(textDecoration = TextDecoration.LineThrough) else it
                }
                Text(text = "${dish.name.orEmpty()} x${dish.quantity}", style = style)
                Text(text = MoneyFormatter.formatMoney(dish.subTotal ?: 0L), style = style)
            }
            dish.remark?.takeIf { it.isNotEmpty() }?.let {
                Text(text = it, style = AppTypography.bodySmall().copy(color = AppColors.secondaryText()))
            }
        }
    }
}
