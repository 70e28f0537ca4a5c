/*
 * Renders an order's bills as a horizontally scrolling row of cards. Each card has a coloured
 * header with the amount and a refund badge, followed by the bill's dishes, refund details, fare
 * breakdown and payment transactions. billList gives each OrderBillModel and its display index to
 * billItem. billItem maps the model's nested lists and fare into view objects and passes them to
 * the shared show* composables, and it calls billItemHeader for the title bar. The only state held
 * here is the vertical scroll position remembered in billList.
 */
package app.order.bill

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.module_delivery.common.model.DishesItemVO
import com.fensaren.module_delivery.common.model.ExtraOptionVO
import com.fensaren.module_delivery.common.model.ExtraValueVO
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO

import app.common.util.MoneyFormatter
import app.order.ui.refundedBadge
import app.theme.AppColors
import theme.AppPalette
import app.theme.AppShapes
import order.customerinfo.showDishList
import ui.bill.CommonBillDetailDivider
import ui.bill.BillRefundInfoView as Content
import ui.bill.showBillInfo
import ui.bill.showTransactionInfo

/**
 * Draws one fixed-width 350 dp card for a bill; index is zero-based and shown plus one in the
 * title.
 */
@Composable
fun billItem(
    index: Int,
    bill: OrderBillModel
) {
    Column(
        modifier = Modifier
            .background(AppColors.surface())
            .width(350.dp)
            .border(1.dp, AppPalette.border(), AppShapes.card())
            .clip(AppShapes.card())
    ) {
        // The title is the localized bill label followed by index + 1, so index 2 shows as bill 3.
        billItemHeader(
            stringResource(R.string.seat_order_bill) + " ${index + 1}",
            bill.amount,
            bill.checkout_method,
            bill.order_amount,
            bill.is_refunded
        )
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // The call chain uses a plain let rather than ?.let, so showDishList is still called,
            // with null, when dishes_list is null.
            bill.dishes_list?.map {
                // Only the first spec is shown; an empty spec_list gives null spec name and id.
                val spec = it.spec_list.firstOrNull()
                DishesItemVO(
                    it.extra_needing_list?.map {
                        ExtraOptionVO(it.values.map {
                            // A missing single-serving quantity counts as 0, which zeroes that
                            // extra's price. With quantity 2 and price 150, the shown price is
                            // 300.
                            val qty = it.single_serving_quantity ?: 0
                            ExtraValueVO(it.name, qty, it.price * qty)
                        }
                        )
                    },
                    it.extra_option_list?.map {
                        ExtraOptionVO(it.values.map {
                            // Extra options keep their own quantity and pass the price unscaled,
                            // unlike the extra-needing values above.
                            ExtraValueVO(it.name, it.quantity, it.price)
                        }
                        )
                    },
                    it.id, it.name, spec?.name, spec?.id,
                    it.quantity, it.share_quantity,
                    it.fare?.sub_total, it.fare?.sub_total,
                    it.fare?.origin_total,
                    it.special_discount?.let { discount ->
                        discount.name?.let { name -> SpecialDiscount(name, discount.amount) }
                    },
                    it.remark,
                    it.is_takeaway,
                    it.is_open_price,
                    it.is_inclusive_tax,
                    it.is_tax_free,
                    it.is_weight_dishes,
                    it.weight,
                    it.weight_unit,
                    giftCardInfo = it.gift_card_info
                )

            }.let { showDishList(it) }

            CommonBillDetailDivider()

            // The refund block and its trailing divider appear only when the bill is flagged
            // refunded and refund_info is present.
            if (bill.is_refunded == true && bill.refund_info != null) {
                // This is null when the refund has no transaction list, and the if below treats
                // null the same as false.
                val refundHasHub =
                    bill.refund_info?.transaction_list?.any { it.pay_channel == "payments_hub" || it.pay_channel == "pax_store" }
                // Content is the imported alias of BillRefundInfoView. The settlement flag is true
                // if any refund transaction is settled. For example, two hub transactions with
                // only one settled still give true.
                Content(
                    OrderRefundInfoVO(
                        bill.refund_info?.refund_by,
                        bill.refund_info?.refund_amount,
                        bill.refund_info?.refund_reason,
                        bill.refund_info?.refunded_at,
                        // Settlement state is only reported for refunds through the hub or PAX store channels
                        if (refundHasHub == true) bill.refund_info?.transaction_list?.any { it.is_settled == true } else null
                    )
                )

                CommonBillDetailDivider()
            }
            // With no fare, the bill summary is skipped, but the divider after it is still drawn.
            bill.fare?.let {
                showBillInfo(
                    BillInfoVO(
                        bill_number = bill.bill_number,
                        additional_cost_list = it.additional_cost_list,
                        cash_voucher = it.cash_voucher,
                        coupon_total = it.coupon_total,
                        discount_total = it.discount_total,
                        dishes_total_excl_tax = it.dishes_total_excl_tax,
                        package_fee = it.package_fee,
                        rounding = it.rounding,
                        service_fee = it.service_fee,
                        gratuity = it.gratuity,
                        tax_list = it.tax_list,
                        tax_exempt_list = it.tax_exempt_list,
                        cash_discount_total = it.cash_discount_total,
                        total = it.total,
                        temporary_charge_list = it.temporary_charge_list,
                        commission_fee_list = it.commission_fee_list,
                        customer_info = bill.customer?.let {
                            // Only the customer's name and phone reach the summary; a null
                            // customer gives null customer_info.
                            OrderCustomerVO(
                                name = it.name,
                                phone = it.phone
                            )
                        }
                    )
                )

            }
            CommonBillDetailDivider()
            // With a null transaction list the whole transaction section is skipped. An empty list
            // still renders it, with no items plus the change and operator details.
            bill.transaction_list?.let {
                showTransactionInfo(
                    TransactionInfoVO(
                        items = it.map {
                            // The tip amount comes from tips_details and is null when that is
                            // absent. The display name is derived from the transaction by
                            // getPaymentMethodShow.
                            TransactionInfoItemVO(
                                pay_channel = it.pay_channel,
                                pay_sub_channel = it.pay_sub_channel,
                                amount = it.amount,
                                tip_amount = it.tips_details?.amount,
                                status = it.status,
                                displayName = it.getPaymentMethodShow(),
                                is_settled = it.is_settled
                            )
                        },
                        change_amount = bill.change_amount,
                        change_method = bill.change_method,
                        operator = bill.operator,
                        created_at = bill.time_at
                    )
                )

            }
        }
    }
}

/**
 * Draws the 48 dp title bar of a bill card. amount must be non-null, because both branches below
 * apply !! to it and would throw otherwise.
 */
@Composable
fun billItemHeader(
    title: String,
    amount: Long?,
    checkoutMethod: String?,
    orderAmount: Long?,
    isRefunded: Boolean?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.headerBackground()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            color = AppColors.surface(),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            modifier = Modifier.padding(start = 16.dp)
        )
        // Only an explicit true shows the badge; null counts as not refunded.
        if (isRefunded == true) {
            refundedBadge("REFUNDED", 8.dp)
        }
        // This empty text takes all leftover width through weight(1f), which pushes the amount to
        // the right edge.
        Text("", modifier = Modifier.weight(1f))
        // A split_by_aa bill with a known order amount shows its share against the whole order.
        // With amount 2500 and orderAmount 10000, it shows formatMoney(2500) / formatMoney(10000).
        Text(
            if (checkoutMethod == "split_by_aa" && orderAmount != null) {
                "${MoneyFormatter.formatMoney(amount!!)} / ${MoneyFormatter.formatMoney(orderAmount)}"
            } else {
                // Any other checkout method, or a split without an order amount, shows only this
                // bill's amount.
                MoneyFormatter.formatMoney(amount!!)
            },
            color = AppColors.surface(),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            modifier = Modifier.padding(end = 16.dp)
        )
    }
}

/**
 * Lays the bill cards side by side in a LazyRow with 12 dp gaps, inside a padded column that
 * scrolls vertically.
 */
@Composable
fun billList(billList: List<OrderBillModel>) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState(0))
    ) {
        LazyRow(
            horizontalArrangement = Arrangement
                .spacedBy(12.dp)
        ) {
            // With three bills, position 0 gets index 2 and is titled bill 3, and position 2 is
            // titled bill 1.
            items(billList.size) {
                // Bills are numbered in reverse list order
                billItem(billList.size - 1 - it, billList[it])
            }
        }
    }
}
