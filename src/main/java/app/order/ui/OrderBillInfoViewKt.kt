/*
 * Renders an order's bill panel in Compose from a list of BillInfoVO: a header row with a title
 * and optional action buttons, followed by the bill breakdown. showOrderBillInfo chooses the
 * layout from the list size. One bill is drawn inline through showSingleBill, and several become
 * collapsible cards through showMultipleBills and showFoldBill. Both paths hand the line items to
 * showBill, which emits a BillRow for each fee, discount, tax and charge and ends with the total.
 * Header clicks go to the optional TipsClickListener, while each card's print action goes to an
 * OrderOperationViewModel obtained with viewModel().
 */
package app.order.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderPanelTitle
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.canTipsEnter
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import app.common.util.MoneyFormatter
import app.order.format.formatDiscountPrice
import app.order.format.formatPrice
import app.order.format.formatSignedPrice
import app.extensions.isNonZero
import order.customerinfo.BillCustomerInfoView
import theme.AppColors
import theme.AppColors2
import theme.AppShapes

/**
 * 展示账单信息
 */
@Composable
fun showOrderBillInfo(bills: List<BillInfoVO>?, listener: TipsClickListener? = null) {
    // A null or empty list renders nothing at all, not even the title row.
    if (bills.isNullOrEmpty()) {
        return
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonOrderPanelTitle(stringResource(R.string.bill_number_bill_info))

            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The edit-tips button appears only when all four conditions hold: the list is
                // non-empty, the list passes canTipsEnter, MoneyFormatter.enabled is true, and
                // there are at least two bills.
                if (bills.isNotEmpty() && bills.canTipsEnter() && MoneyFormatter.enabled && bills.size > 1) {
                    Box(
                        modifier = Modifier
                            .border(1.dp, AppColors.buttonBorderColor(), AppShapes.buttonShape())
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable {
                                    // With a null listener the button still shows, but a tap does
                                    // nothing.
                                    listener?.onEditTipsClick()
                                },
                            text = stringResource(R.string.edit_tips),
                            color = AppColors.buttonTextColor(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W500,
                        )
                    }
                }

                // The order-detail button is shown only for multiple bills, so with exactly one
                // bill the header holds only the title.
                if (bills.size > 1) {
                    Box(
                        modifier = Modifier
                            .border(1.dp, AppColors2.accentColor(), AppShapes.buttonShape())
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable { listener?.onOrderDetailClick() },
                            text = stringResource(R.string.order_detail),
                            color = AppColors2.accentColor(),
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }

        // Exactly one bill is drawn flat, with no card and no transaction list. Two or more bills
        // each get a numbered card.
        if (bills.size == 1) {
            bills[0].showSingleBill()
        } else {
            bills.showMultipleBills()
        }
    }
}

@Composable
private fun List<BillInfoVO>.showMultipleBills() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // index + 1 gives 1-based labels, so the first bill's card reads as number 1.
        forEachIndexed { index, bill ->
            bill.showFoldBill(index + 1)
        }
    }
}


@Composable
private fun BillInfoVO?.showSingleBill() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // showBill is wrapped in a column so its rows get the same 12.dp spacing as the rows
        // inside the folded cards.
        this@showSingleBill.showBill()
    }
}


@Composable
private fun BillInfoVO.showFoldBill(index: Int) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so every card in
    // the same owner shares one OrderOperationViewModel.
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    // Each card keeps its own flag in remember. The body is drawn while this is false, so a card
    // starts open and the first tap on its header closes it.
    var isExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors.lineColor(), AppShapes.cardShape())
            .clip(AppShapes.cardShape())
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp)
                .clickable {
                    // A tap anywhere in the 48.dp header row flips the flag and recomposes this
                    // card only.
                    isExpanded = !isExpanded
                },
            horizontalArrangement = Arrangement.spacedBy(30.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.bill_number_bill) + " " + index,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600
                )

                PilledBorderLabel(
                    this@showFoldBill.status,
                    0.dp
                )

                // The print button needs an orderId plus at least one of checkoutRecordId or
                // refundRecordId. Example: orderId and checkoutRecordId set, refundRecordId null,
                // so the button shows and the print call gets checkoutRecordIds as a one-element
                // list and refundRecordIds as null.
                if (this@showFoldBill.orderId != null && (this@showFoldBill.checkoutRecordId != null || this@showFoldBill.refundRecordId != null)) {
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .border(1.dp, AppColors.buttonBorderColor(), AppShapes.buttonShape())
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable {
                                    // Each record id is wrapped in a single-element list. A
                                    // missing id is passed as null, not as an empty list.
                                    orderOperationViewModel.printAllCheckoutRecord(
                                        orderId = this@showFoldBill.orderId,
                                        checkoutRecordIds = this@showFoldBill.checkoutRecordId?.let {
                                            listOf(
                                                it
                                            )
                                        },
                                        refundRecordIds = this@showFoldBill.refundRecordId?.let {
                                            listOf(
                                                it
                                            )
                                        },
                                    )
                                },
                            text = stringResource(R.string.common_print),
                            color = AppColors.buttonTextColor(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W500,
                        )
                    }
                }
            }

            // weight(1f) gives this row the remaining header width, so the total and the expand
            // icon sit against the right edge.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                Text(
                    modifier = Modifier.padding(end = 4.dp),
                    text = this@showFoldBill.total.formatPrice(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600
                )
                Image(
                    painter = painterResource(R.drawable.ic_extend),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // The body is drawn while isExpanded is false.
        if (!isExpanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, AppColors.lineColor())
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    this@showFoldBill.showBill()
                    CommonDashDivider(color = AppColors.lineColor())
                    // Only the folded cards list transactions, placed under a dashed divider after
                    // the bill rows.
                    TransactionView(this@showFoldBill.transactionInfoList)
                }
            }
        }
    }
}


@Composable
private fun BillInfoVO?.showBill() {
    // The customer block and its trailing divider appear only when customerInfo is non-null.
    this?.customerInfo?.let {
        BillCustomerInfoView(
            customerName = it.name,
            phone = it.phone
        )
        CommonDashDivider(color = AppColors.lineColor())
    }


    // The bill-number row is always emitted, even when the receiver is null, in which case it gets
    // a null value.
    BillRow(stringResource(R.string.bill_number_bill_no), this?.billNo)

    // The label is split at each "(" and every piece is passed through capitalizeWords on its own,
    // then the pieces are rejoined with "(". This way the bracketed part is capitalized as a
    // separate segment.
    BillRow(
        name = stringResource(R.string.new_fee_product_amount)
            .split("(")
            .joinToString("(") { word ->
                capitalizeWords(word)
            },
        value = this?.dishesTotalExclTax.formatPrice()
    )

    // The discount and coupon rows appear only when isNonZero holds for their value, and both are
    // formatted with formatDiscountPrice(true).
    if (this?.discountTotal.isNonZero()) {
        BillRow(capitalizeWords(stringResource(R.string.discount_total)), this?.discountTotal.formatDiscountPrice(true))
    }

    if (this?.couponTotal.isNonZero()) {
        BillRow(
            capitalizeWords(stringResource(R.string.new_fee_discount_voucher)),
            this?.couponTotal.formatDiscountPrice(true)
        )
    }

    // When a rate is present it is appended directly after the label. For example, rate 10 gives
    // the label followed by "(10%)".
    this?.serviceFee?.let { serviceFee ->
        if (serviceFee.rate != null) {
            //有rate
            BillRow(
                capitalizeWords(stringResource(R.string.new_fee_service_charge)) + "(" + serviceFee.rate + "%)",
                serviceFee.amount.formatPrice()
            )
        } else {
            BillRow(
                capitalizeWords(stringResource(R.string.new_fee_service_charge)),
                serviceFee.amount.formatPrice()
            )
        }
    }

    // Gratuity is shown only when its amount is non-null and, after toLong, greater than zero. The
    // converted value is also the one that gets formatted.
    val gratuityAmount = this?.gratuity?.amount
    if (gratuityAmount != null) {
        val amount = gratuityAmount.toLong()
        //小费大于0才显示
        if (amount > 0) {
            // The !! here are reached only after gratuity?.amount was found non-null, which means
            // both this and gratuity are non-null.
            if (this!!.gratuity!!.rate != null) {
                //有rate
                BillRow(
                    stringResource(R.string.new_print_gratuity_amount) + "(" + this.gratuity!!.rate + "%)",
                    amount.formatPrice()
                )
            } else {
                //无rate
                BillRow(
                    stringResource(R.string.new_print_gratuity_amount),
                    amount.formatPrice()
                )
            }
        }
    }

    this?.additionalCostList?.forEach { additionalCost ->
        BillRow(
            additionalCost.run {
                // Non-fixed costs with a non-empty value show it in brackets. For example, name
                // "Fee" with value "5" becomes "Fee (5)", while a cost whose taken_type is
                // "fixed_amount", or whose value is empty, shows the name alone.
                if (calculateMethod.taken_type != "fixed_amount" && calculateMethod.value.isNotEmpty()) {
                    "$name (${calculateMethod.value})"
                } else {
                    name
                }
            },
            additionalCost.amount.formatPrice()
        )
    }

    // Temporary charges are listed by name and amount with no filtering, so zero amounts still
    // produce a row.
    this?.temporaryChargeList?.forEach { additionalCost ->
        BillRow(
            additionalCost.name,
            additionalCost.amount.formatPrice()
        )
    }

    if (this?.packageFee.isNonZero()) {
        BillRow(
            capitalizeWords(stringResource(R.string.new_fee_packing_charge)),
            this?.packageFee.formatPrice()
        )
    }

    // Taxes with a null or non-positive amount_without_exempt are dropped. For example, amounts
    // 120, 0 and null leave only the 120 row, labelled "name (rate%)".
    this?.taxList?.filter { (it.amount_without_exempt ?: 0L) > 0 }?.forEach { taxesModel ->
        BillRow(
            name = taxesModel.name + " (" + taxesModel.rate + "%)",
            value = taxesModel.amount_without_exempt.formatPrice()
        )
    }

    // Exemptions are formatted as discounts, and a null name is passed to the string format as an
    // empty string.
    this?.feeExemptList?.forEach { taxExemptModel ->
        BillRow(
            name = stringResource(
                R.string.common_tax_exempt, taxExemptModel.name ?: ""
            ),
            value = taxExemptModel.amount.formatDiscountPrice(true)
        )
    }

    // Commission fees are listed as they come, each with its own name and a plain price.
    this?.commissionFeeList?.forEach { commissionFeeModel ->
        BillRow(
            name = commissionFeeModel.name,
            value = commissionFeeModel.amount.formatPrice()
        )
    }

    // Rounding, cash discount and cash voucher use formatSignedPrice, unlike the fee rows above,
    // and each appears only when isNonZero holds.
    if (this?.rounding.isNonZero()) {
        BillRow(
            stringResource(R.string.new_fee_rounding),
            this?.rounding!!.formatSignedPrice()
        )
    }

    if (this?.cashDiscountTotal.isNonZero()) {
        BillRow(
            stringResource(R.string.cash_discount),
            this?.cashDiscountTotal.formatSignedPrice()
        )
    }

    if (this?.cashVoucher.isNonZero()) {
        BillRow(
            capitalizeWords(stringResource(R.string.new_fee_cash_voucher)),
            this?.cashVoucher.formatSignedPrice()
        )
    }

    // The total is always the last row, and it is the only BillRow here that passes true as the
    // third argument.
    BillRow(stringResource(R.string.total), this?.total.formatPrice(), true)
}
