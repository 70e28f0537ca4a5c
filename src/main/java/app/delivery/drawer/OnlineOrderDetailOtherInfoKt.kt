/*
 * Builds the lower half of an online-order detail screen in Compose: cancel, refund, courier,
 * customer, bill and transaction panels. OnlineOrderDetailOtherInfoView decides from the order
 * body which panels apply and draws them in a fixed order, with a dashed divider between
 * neighbours. Every panel goes through InfoView, which lays out a title row, an optional free-form
 * block and a column of CommonOrderDetailInfoItem rows. Order status chooses between
 * finished-style and ongoing-style customer and courier views. The bill and transaction views turn
 * raw amounts into formatted rows, taking tips out of the totals they show.
 */
package app.delivery.drawer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.getDetailSiteStreet
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.model.OnlineOrderBillInfoVO
import com.fensaren.module_delivery.common.model.OnlineOrderCustomerInfoVO
import com.fensaren.module_delivery.common.model.OnlineOrderDetailBodyVO
import com.fensaren.module_delivery.common.model.OnlineOrderTransactionInfoVO
import com.fensaren.module_delivery.common.model.OrderCancelInfoVO
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderDetailInfoItem
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderDetailRow
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderPanelTitle
import app.payment.PayChannelFormatter
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import app.charge.CalculateMethodType
import app.charge.ChargeFormatter
import app.theme.AppColors
import app.theme.AppColors2
import app.theme.AppShapes
import app.theme.AppTypography

/**
 * Entry point for the panels, taking the whole order body. It holds no state of its own, so every
 * panel is rebuilt from orderDetail each time it recomposes.
 */
@Composable
fun OnlineOrderDetailOtherInfoView(orderDetail: OnlineOrderDetailBodyVO) {
    // Each entry pairs a panel with the rule for showing it, and the list order is the display
    // order. The transaction panel's condition is the constant true, so it is the one panel that
    // is always listed, and it handles a null transactionInfo itself. Despite its name, "map" is a
    // List.
    val map = listOf(
        ComposableFunWithCondition(
            composableFun = { CancelInfoView(orderDetail.cancelInfo) },
            condition = orderDetail.cancelInfo != null
        ),
        ComposableFunWithCondition(
            composableFun = { RefundInfoView(orderDetail.refundInfo) },
            condition = orderDetail.refundInfo != null
        ),
        ComposableFunWithCondition(
            composableFun = {
                if (listOf("completed", "refunded").contains(orderDetail.status) || orderDetail.status
                        .contains("cancelled")
                ) {
                    //已完成 || 有售后
                    courierInfoView(orderDetail.thirdPartyDeliveryInfo)
                } else {
                    // Reached only while the status is not finished. The condition on this entry
                    // requires a non-empty delivery_status, so thirdPartyDeliveryInfo is non-null
                    // here. A courier already marked "delivered" gets the finished-style view even
                    // though the order itself is still open.
                    if (orderDetail.thirdPartyDeliveryInfo?.delivery_status != "delivered") {
                        ongoingCourierInfoView(orderDetail.thirdPartyDeliveryInfo)
                    } else {
                        courierInfoView(orderDetail.thirdPartyDeliveryInfo)
                    }
                }

            },
            condition = orderDetail.thirdPartyDeliveryInfo?.delivery_status?.isNotEmpty() == true
        ),
        ComposableFunWithCondition(
            composableFun = {

                if (listOf("completed", "refunded").contains(orderDetail.status) || orderDetail.status
                        .contains("cancelled")
                ) {
                    //已完成
                    CustomerInfoView(
                        orderDetail.customerInfo, orderDetail.platform
                    )
                } else {
                    // The same finished test as the courier entry decides this one. A status of
                    // exactly "completed" or "refunded", or any status that contains "cancelled",
                    // gets the static view; every other status gets this live card.
                    OngoingCustomerInfoView(
                        orderDetail.customerInfo,
                        orderDetail.platform
                    )
                }

            },
            condition = orderDetail.customerInfo != null
        ),
        ComposableFunWithCondition(
            composableFun = { BillInfoView(orderDetail.billInfo) },
            condition = orderDetail.billInfo != null
        ),
        ComposableFunWithCondition(
            composableFun = { TransactionInfoView(orderDetail.transactionInfo) },
            condition = true
        )
    )

    // Only the panels whose condition holds are drawn, and the index runs over that filtered list.
    // For example, if only courier, customer and transaction apply, three panels are drawn, with
    // dividers after indexes 0 and 1 and none after the last.
    map.filter { it.condition }
        .map { it.composableFun }.forEachIndexed { index, composableFun ->
            composableFun()
            // The comparison is against the size of the filtered list, not the full list of six.
            // Comparing against the full size would leave a stray divider under the final panel
            // whenever any panel is hidden.
            if (index != map.filter { it.condition }.size - 1) {
                CommonDashDivider(
                    modifier = Modifier.padding(vertical = 20.dp),
                    color = AppColors.divider
                )
            }
        }
}

/**
 * Titled panel: a title row with an optional action, then optional content and the item rows.
 */
@Composable
fun InfoView(
    title: String,
    titleAction: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    items: List<CommonOrderDetailInfoItem>? = null
) {
    // The outer column puts 10dp between the title row and the body. The body column below uses
    // 12dp between its own children.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The title row is fixed at 24dp high whether or not an action is given. SpaceBetween
        // pushes the action to the far end, across from the title.
        Row(
            modifier = Modifier
                .height(24.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The title is the only part every panel draws. A panel with neither content nor
            // items, such as the unpaid transaction panel, shows just this row.
            CommonOrderPanelTitle(title)
            // When titleAction is null, nothing is drawn next to the title.
            titleAction?.invoke()
        }
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The free-form content is drawn first, so it always sits above the item rows.
            content?.invoke()
            // A null or empty item list adds no inner column at all, so no extra spacing is left
            // below the content.
            if (!items.isNullOrEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Rows keep the order of the list they are given, so the callers' list order
                    // is the on-screen order.
                    items.forEach { CommonOrderDetailRow(it) }
                }
            }
        }
    }
}

/**
 * Shows the amount, server, reason and time of a cancellation. A null cancelInfo draws nothing,
 * although the caller already leaves this panel out in that case.
 */
@Composable
fun CancelInfoView(cancelInfo: OrderCancelInfoVO?) {
    // Four rows are always built here. A missing cancelTime is passed on as a null value, not
    // formatted.
    cancelInfo?.let { info ->
        InfoView(
            title = stringResource(R.string.cancel_info),
            items = listOf(
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.print_total_amount),
                    value = MoneyFormatter.formatWithSign(info.totalAmount)
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.server),
                    value = info.server
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.order_cancel_reason).capitalizeWords(),
                    value = info.reason
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.delivery_detail_cancel_time).capitalizeWords(),
                    value = if (info.cancelTime != null) DateFormatter.formatDate(
                        info.cancelTime, "yyyy-MM-dd HH:mm"
                    ) else null
                ),
            )
        )
    }
}

/**
 * Shows a refund in the same layout as the cancel panel: amount, server, reason and time. A null
 * refundInfo draws nothing.
 */
@Composable
fun RefundInfoView(refundInfo: OrderRefundInfoVO?) {
    // A missing refund time becomes a null value instead of being formatted.
    refundInfo?.let { info ->
        InfoView(
            title = stringResource(R.string.refund_info),
            items = listOf(
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.print_refund_amount),
                    value = MoneyFormatter.formatWithSign(info.amount)
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.server),
                    value = info.server
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.refund_reason),
                    value = info.reason
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.bill_number_refund_time),
                    value = if (info.time != null) DateFormatter.formatDate(
                        info.time, "yyyy-MM-dd HH:mm"
                    ) else null
                ),
            )
        )
    }
}

/**
 * Turns the bill into a price breakdown. Each line item has its own rule for being shown, and a
 * highlighted total always comes last.
 */
@Composable
fun BillInfoView(billInfo: OnlineOrderBillInfoVO?) {
    // Rows are added in the order written below, and that order is the order on screen.
    billInfo?.let { info ->
        val billInfoItems = buildList<CommonOrderDetailInfoItem> {
            // The pre-tax subtotal is shown only when it is strictly positive. Zero, negative and
            // null values produce no row.
            info.dishesTotalPreTax?.takeIf { it > 0L }       // 商品小计金额(税前)
                ?.let {
                    add(
                        CommonOrderDetailInfoItem(
                            label = stringResource(R.string.new_fee_product_amount).split("(")
                                .joinToString("(") { it.capitalizeWords() },
                            value = MoneyFormatter.formatWithSign(it)
                        )
                    )
                }
            // A coupon is shown for any non-zero amount. Its value is passed with a "- " prefix to
            // formatWithSign so that it reads as a reduction.
            info.couponAmount?.takeIf { it != 0L }      // 优惠ITem
                ?.let {
                    // The coupon amount itself is passed unchanged; only the prefix marks it as a
                    // reduction.
                    add(
                        CommonOrderDetailInfoItem(
                            label = stringResource(R.string.print_coupon),
                            value = MoneyFormatter.formatWithSign(
                                it, "- "
                            ) //负数价格
                        )
                    )
                }
            // The service fee is shown only when its amount is above zero, and a null amount
            // counts as 0. The label is built from the rate, and a null rate becomes 0.00.
            info.serviceFee?.takeIf { (it.amount ?: 0L) > 0L }      // 服务费
                ?.let {
                    // The fee amount shown is the raw amount; the rate appears only in the label.
                    add(
                        CommonOrderDetailInfoItem(
                            label = ChargeFormatter.percent(it.rate?.toDouble() ?: 0.00)
                                .capitalizeWords(),
                            value = MoneyFormatter.formatWithSign(it.amount)
                        )
                    )
                }
            // Every extra fee is listed, including zero and negative ones. The rate is passed to
            // the label only for PERCENT fees; any other calculation type passes 0.00. These
            // values use formatMoney, while the other rows use formatWithSign.
            info.extraFeeList?.map {  //其他费用允许负值
                // A null extraFeeList adds nothing, because addAll runs only on a non-null mapped
                // list.
                CommonOrderDetailInfoItem(
                    label = ChargeFormatter.format(
                        label = it.name,
                        rate = if (it.calculateMethod.taken_type != CalculateMethodType.PERCENT) {
                            // For fees that are not percentage-based, 0.00 is what ChargeFormatter
                            // receives as the rate.
                            0.00
                        } else {
                            // For percentage fees, the calculation value is converted to a Double
                            // and used as the rate.
                            it.calculateMethod.value.toDouble()
                        }),
                    value = MoneyFormatter.formatMoney(it.amount)
                )
            }?.let { addAll(it) }
            // The delivery fee shows for any non-zero amount, so a negative fee still gets a row.
            // Only zero or null hides it.
            info.deliveryFee?.takeIf { it != 0L }?.let { //配送费允许负值
                // This row uses formatWithSign with no prefix, so a negative fee is passed as is.
                add(
                    CommonOrderDetailInfoItem(
                        label = stringResource(R.string.print_delivery_fee),
                        value = MoneyFormatter.formatWithSign(it)
                    )
                )
            }
            // The packaging fee follows the same non-zero rule as the delivery fee.
            info.packageFee?.takeIf { it != 0L }  //包装费允许负
                ?.let {
                    // This label is passed through capitalizeWords, unlike the delivery-fee label.
                    add(
                        CommonOrderDetailInfoItem(
                            label = stringResource(R.string.print_packing_fee).capitalizeWords(),
                            value = MoneyFormatter.formatWithSign(it)
                        )
                    )
                }
            // Only tax entries with a positive amount are listed, and a null amount counts as 0.
            // Each row uses the entry's nameWithRate as its label.
            info.taxes?.filter { (it.amount ?: 0L) > 0L }
                ?.map {
                    CommonOrderDetailInfoItem(
                        label = it.nameWithRate,
                        value = MoneyFormatter.formatWithSign(it.amount)
                    )
                }?.let { addAll(it) }
            // The total is added unconditionally. totalPrice must be non-null whenever billInfo
            // exists, or the !! throws. Tips are taken out: a totalPrice of 1250 with tipsAmount
            // 150 is shown as 1100. A null tipsAmount counts as 0.
            add(
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.total),
                    value = MoneyFormatter.formatWithSign(
                        info.totalPrice!! - (info.tipsAmount ?: 0)
                    ), isHighlight = true
                )
            )
        }
        // Non-empty extraInfo becomes a content block above the rows. Null or empty extraInfo
        // gives null content, so no block is drawn.
        InfoView(
            title = stringResource(R.string.bill_number_bill_info),
            content = info.extraInfo?.takeIf { it.isNotEmpty() }?.let {
                {
                    // The note box is at least 32dp tall and grows with longer text. It uses the
                    // card shape on the background color.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 32.dp)
                            .background(AppColors.bgColor, AppShapes.cardShape)
                            .padding(horizontal = 12.dp)
                            .padding(vertical = 6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // extraInfo is known to be non-empty here, so orEmpty only satisfies the
                        // nullable type.
                        Text(
                            text = info.extraInfo.orEmpty(),
                            style = AppTypography.bodyMedium.copy(
                                color = AppColors.textPrimary
                            )
                        )
                    }
                }
            }, items = billInfoItems
        )
    }
}

/**
 * Shows how the order was paid. A null transactionInfo shows only a titled panel with an unpaid
 * marker; otherwise it lists payment, tip and pay-time rows.
 */
@Composable
fun TransactionInfoView(transactionInfo: OnlineOrderTransactionInfoVO?) {

    // A null transaction has no rows. unpaidStatus() is drawn as the title-row action.
    if (transactionInfo == null) {
        //未付款
        InfoView(title = stringResource(R.string.bill_number_transaction_info), titleAction = {
            unpaidStatus()
        })
    } else {
        // Up to three rows, in a fixed order: payment, tips, then payment time.
        val transactionInfoItem = buildList<CommonOrderDetailInfoItem> {
            // The payment row appears only when payment is non-null. A missing platform or method
            // is passed to PayChannelFormatter as an empty string.
            transactionInfo?.payment?.let { payment ->
                add(
                    CommonOrderDetailInfoItem(
                        label = PayChannelFormatter.format(
                            amountType = payment.platform ?: "",
                            method = payment.method ?: "",
                            externalChannel = transactionInfo?.payment?.external_channel
                        ),
                        value = if (transactionInfo?.payment?.amount != null) {
                            // A null or zero amount shows "-". Otherwise tips are subtracted: an
                            // amount of 2000 with tipsAmount 300 is shown as 1700.
                            transactionInfo?.payment?.amount.takeIf { it != 0L }?.let {
                                // The !! cannot throw here, because the null check just above
                                // guards it.
                                MoneyFormatter.formatWithSign(
                                    transactionInfo.payment.amount!! - (transactionInfo.payment.tipsAmount
                                        ?: 0) /*内部扣除小费  只有金额 统一扣除 tips*/
                                )
                            } ?: "-"
                        } else {
                            "-"
                        }
                    )
                )
            }
            // The tip row is added only for a tip above zero. It carries two label icons and shows
            // the tip amount that was subtracted from the payment row.
            transactionInfo?.payment?.tipsAmount?.takeIf { it > 0 }?.let { tipsAmount ->

                add(
                    CommonOrderDetailInfoItem(
                        labelImage1 = R.drawable.ic_trans_arrow,
                        labelImage2 = R.drawable.ic_trans_tip,
                        label = stringResource(R.string.tips).capitalizeWords(),
                        value = MoneyFormatter.formatWithSign(transactionInfo.payment.tipsAmount),
                    )
                )


            }


            // A null or non-positive payTime adds no row, so the let below always sees a positive
            // value.
            if ((transactionInfo.payTime ?: 0) > 0) {
                // The pay time is formatted to the minute, the same pattern used by the other time
                // rows.
                add(
                    CommonOrderDetailInfoItem(
                        label = stringResource(R.string.tips_checkout_time).capitalizeWords(),
                        value = transactionInfo.payTime?.let {
                            DateFormatter.formatDate(
                                it,
                                "yyyy-MM-dd HH:mm"
                            )
                        })
                )
            }
        }

        // An empty transactionInfoItem list is possible, for example with no payment and no pay
        // time. InfoView then shows only the title.
        InfoView(
            title = stringResource(R.string.bill_number_transaction_info),
            items = transactionInfoItem
        )

    }
}

/**
 * Static customer panel for finished orders. Rows that do not apply are built as null, and
 * listOfNotNull drops them.
 */
@Composable
fun CustomerInfoView(
    customerInfo: OnlineOrderCustomerInfoVO?,
    platform: String
) {
    // Name and phone rows are always present. A null or blank phone is shown as "-".
    customerInfo?.let { info ->
        InfoView(
            title = stringResource(R.string.callerid_customer_info),
            items = listOfNotNull(
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.address_name),
                    value = info.name
                ),
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.address_phone),
                    value = info.phone.takeIf { it?.isNotBlank() == true } ?: "-"
                ),
                //自取单并且非wolt订单
                if (info.deliveryMethod == "self_pick_up" && listOf(Platform.wolt.name).contains(
                        platform
                    ).not()
                ) {
                    // Only for self_pick_up orders on any platform except Platform.wolt.
                    // isPickUpNow true shows the pickup_now text; otherwise the formatted
                    // pickUpTime is shown, or null if there is none.
                    CommonOrderDetailInfoItem(
                        label = stringResource(R.string.pickup_time),
                        value = if (info.isPickUpNow == true) {
                            // The "now" text takes priority over any pickUpTime that is set.
                            stringResource(R.string.pickup_now)
                        } else {
                            // A missing pickUpTime leaves the row's value null.
                            info.pickUpTime?.let {
                                // The time is formatted to the minute.
                                DateFormatter.formatDate(
                                    info.pickUpTime,
                                    "yyyy-MM-dd HH:mm"
                                )
                            }
                        }
                    )
                } else null,

                if (info.deliveryMethod == "self_delivery") {
                    // Only for self_delivery orders. A null address, or an empty detail string, is
                    // shown as "-".
                    CommonOrderDetailInfoItem(
                        label = stringResource(R.string.address_address),
                        value =
                            info.deliveryAddress?.getDetailSiteStreet()?.takeIf { it.isNotEmpty() }
                                ?: "-"
                    )
                } else null,
                if (info.deliveryMethod == "self_delivery" && ((info.deliveryTime
                        ?: 0) > 0)
                ) {
                    // Only for self_delivery orders with a positive deliveryTime; null counts as
                    // 0. The ?: 0 inside is never reached because of the check above.
                    CommonOrderDetailInfoItem(
                        label = stringResource(R.string.delivery_detail_delivery_time).capitalizeWords(),
                        value = DateFormatter.formatDate(
                            info.deliveryTime ?: 0,
                            "yyyy-MM-dd HH:mm"
                        )
                    )
                } else null,
                if (info.deliveryMethod == "self_delivery" && ((info.estimatedDriverArrivalAt
                        ?: 0) > 0)
                ) {
                    // Only for self_delivery orders with a positive estimated driver arrival time,
                    // formatted to the minute.
                    CommonOrderDetailInfoItem(
                        label = stringResource(R.string.new_print_estimated_driver_arrival_at),
                        value = DateFormatter.formatDate(
                            info.estimatedDriverArrivalAt ?: 0,
                            "yyyy-MM-dd HH:mm"
                        )
                    )
                } else null,
            ))
    }
}

/**
 * Live customer card for orders still in progress. Pickup orders get a pickup ETA with name and
 * phone; every other order gets delivery ETAs plus name, phone and address.
 */
@Composable
fun OngoingCustomerInfoView(
    customerInfo: OnlineOrderCustomerInfoVO?,
    platform: String
) {
    // A null customerInfo draws nothing.
    customerInfo?.let { info ->
        //配送方式,self_pick_up:自取      self_delivery：自配送
        //自取单并且非wolt订单
        if (info.deliveryMethod == "self_pick_up" && listOf(Platform.wolt.name).contains(
                platform
            ).not()
        ) {
            //自取单 无 配送信息，
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Card for pickup orders, which shows no address or delivery details.
                InfoView(
                    title = stringResource(R.string.callerid_customer_info),
                    content = {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(AppColors2.cardBackground, AppShapes.cardShape)
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Only a positive pickUpTime is formatted; null or a non-positive
                            // value gives "".
                            val pickupDisplay: String = info.pickUpTime?.takeIf { it > 0 }?.let {
                                DateFormatter.formatDate(info.pickUpTime, "yyyy-MM-dd HH:mm")
                            } ?: ""
                            // isPickUpNow true shows the ASAP text and ignores any pickUpTime that
                            // is set.
                            val pickDateStr: String =
                                if (info.isPickUpNow == true) stringResource(R.string.pickUp_ASAP) else pickupDisplay
                            // If neither ASAP nor a time is available, the ETA line is left out.
                            if (pickDateStr.isNotEmpty()) {
                                // The ETA label and the time are joined with ": ".
                                Text(
                                    text = "${stringResource(R.string.pickup_ETA)}: $pickDateStr",
                                    style = AppTypography.bodySmall.copy(color = AppColors.textSecondary)
                                )
                            }
                            // Unlike the outer column, the rows below are aligned to the start,
                            // not centered.
                            Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The name row is drawn even when the name is null; what the row
                                // then shows depends on CommonOrderDetailRow.
                                CommonOrderDetailRow(
                                    CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_name,
                                        label = stringResource(R.string.address_name),
                                        value = info.name,
                                        valueColor = AppColors.textPrimary
                                    )
                                )
                                // A null or blank phone is shown as "-".
                                CommonOrderDetailRow(
                                    CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_phone,
                                        label = stringResource(R.string.address_phone),
                                        value = info.phone.takeIf { it?.isNotBlank() == true } ?: "-",
                                        valueColor = AppColors.textPrimary
                                    )
                                )
                            }
                        }
                    })
            }
        } else {
            //有配送信息
            InfoView(
                title = stringResource(R.string.callerid_customer_info),
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors2.cardBackground, AppShapes.cardShape)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Only a positive deliveryTime is formatted; otherwise this is "".
                        val deliverDisplay: String = info.deliveryTime?.takeIf { it > 0 }?.let {
                            DateFormatter.formatDate(info.deliveryTime, "yyyy-MM-dd HH:mm")
                        } ?: ""
                        // Any order where isBookingOrder is not true, including null, shows the
                        // ASAP text. A booking order with no positive deliveryTime ends up with ""
                        // and no ETA line.
                        val deliverDateStr: String =
                            if (info.isBookingOrder != true) stringResource(R.string.delivery_ASAP) else deliverDisplay
                        // The ETA line is shown only when there is ASAP text or a formatted time.
                        if (deliverDateStr.isNotEmpty()) {
                            // The ETA label and the time are joined with ": ".
                            Text(
                                text = "${stringResource(R.string.delivery_ETA)}: $deliverDateStr",
                                style = AppTypography.bodySmall.copy(color = AppColors.textSecondary)
                            )
                        }
                        // The driver-arrival line needs a positive value, and null counts as 0.
                        // That makes the !! below safe.
                        if ((info.estimatedDriverArrivalAt ?: 0) > 0) {
                            // The arrival time is formatted to the minute.
                            Text(
                                text = "${stringResource(R.string.wolt_pickup_ETA)}: ${
                                    DateFormatter.formatDate(
                                        info.estimatedDriverArrivalAt!!,
                                        "yyyy-MM-dd HH:mm"
                                    )
                                }",
                                style = AppTypography.bodySmall.copy(color = AppColors.textSecondary)
                            )
                        }
                        // Unlike the pickup card, null fields here are skipped instead of being
                        // shown as "-".
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // A null name leaves out its row. This label carries its own ": "
                            // suffix, unlike the pickup card's label.
                            info.name?.let {
                                // The name row uses the name icon and the primary text color.
                                CommonOrderDetailRow(
                                    CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_name,
                                        label = "${stringResource(R.string.address_name)}: ",
                                        value = it,
                                        valueColor = AppColors.textPrimary
                                    )
                                )
                            }

                            // A null phone leaves out its row. A blank phone is not caught here
                            // and is shown as it is.
                            info.phone?.let {
                                // The phone row uses the phone icon and the primary text color.
                                CommonOrderDetailRow(
                                    CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_phone,
                                        label = "${stringResource(R.string.address_phone)}: ",
                                        value = it,
                                        valueColor = AppColors.textPrimary
                                    )
                                )
                            }
                            // The detail string is computed once to decide whether the address row
                            // is shown. A null address or a blank string leaves the row out.
                            val detailSiteStreet = info.deliveryAddress?.getDetailSiteStreet()
                            // Only a non-blank detail string produces an address row.
                            if (!detailSiteStreet.isNullOrBlank()) {
                                // The value calls getDetailSiteStreet again. The !! relies on that
                                // second call returning the same non-null text as the check above.
                                CommonOrderDetailRow(
                                    CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_addrerss,
                                        label = "${stringResource(R.string.address_address)}: ",
                                        value = info.deliveryAddress?.getDetailSiteStreet()!!,
                                        valueColor = AppColors.textPrimary
                                    )
                                )
                            }

                        }
                    }
                })
        }

    }
}
