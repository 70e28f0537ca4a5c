/*
 * Renders a bill's fee breakdown as a Compose column of label and amount rows. The order is a
 * title, an optional customer block, the bill number and item subtotal, then each charge,
 * deduction, tax and adjustment when present, and finally a bold total. Every row goes through
 * CommonBillDetailRow with a localized label and a value from formatPrice, formatDeduction or
 * formatSignedPrice. A null billInfo still produces the title, bill number, subtotal and total
 * rows, with null values passed to the formatters.
 */
package ui.bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.format.formatDeduction
import app.order.format.formatPrice
import app.order.format.formatSignedPrice
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import order.customerinfo.BillCustomerInfoView
import theme.AppColors
import util.BooleanUtils

@Composable
fun showBillInfo(
    billInfo: BillInfoVO?,
) {
    // Rows are spaced 12dp apart and start-aligned, and the order of the calls below is the order
    // in which rows appear on screen.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CommonBillPanelTitle(
            stringResource(id = R.string.bill_number_bill_info)
        )
        // The customer block and its divider are only emitted when customerInfo is non-null.
        billInfo?.customerInfo?.let { customerInfo ->
            BillCustomerInfoView(customerInfo.name, customerInfo.phone)
            CommonDashDivider(color = AppColors.dividerColor())
        }

        CommonBillDetailRow(stringResource(id = R.string.bill_number_bill_no), billInfo?.billNo)
        // The label is split at "(" and each piece goes through capitalizeWords separately before
        // being rejoined with "(", so the text after the parenthesis is handled as its own
        // segment.
        CommonBillDetailRow(
            stringResource(id = R.string.new_fee_product_amount).split("(")
                .joinToString("(") { it.capitalizeWords() },
            billInfo?.dishesTotalExclTax.formatPrice()
        )

        // Optional amounts gated by BooleanUtils.hasValue produce no row at all when the check
        // fails.
        if (BooleanUtils.hasValue(billInfo?.discountTotal)) {
            CommonBillDetailRow(
                stringResource(id = R.string.discount_total).capitalizeWords(),
                billInfo?.discountTotal.formatDeduction(true)
            )
        }

        if (BooleanUtils.hasValue(billInfo?.couponTotal)) {
            CommonBillDetailRow(
                stringResource(id = R.string.new_fee_discount_voucher).capitalizeWords(),
                billInfo?.couponTotal.formatDeduction(true)
            )
        }

        // A non-null serviceFee always gets a row, even when its amount is zero. When a rate is
        // set, it is appended to the label, so a rate of 10 gives the label suffix "(10%)".
        billInfo?.serviceFee?.let {
            if(it.rate!=null) {
                CommonBillDetailRow(
                    stringResource(id = R.string.new_fee_service_charge).capitalizeWords() + "(" + it.rate + "%)",
                    it.amount.formatPrice()
                )
            }else{
                CommonBillDetailRow(
                    stringResource(id = R.string.new_fee_service_charge).capitalizeWords(),
                    it.amount.formatPrice()
                )
            }

        }

        val gratuity = billInfo?.gratuity
        if(gratuity!=null){
            val amount = gratuity.amount
            // Gratuity is shown only for a positive amount, so a null or zero amount hides it.
            // Unlike the service charge, its label is not capitalized.
            if (amount != null && amount > 0L) {
                if(gratuity.rate!=null){
                    CommonBillDetailRow(
                        stringResource(id = R.string.new_print_gratuity_amount)+ "(" + gratuity.rate + "%)",
                        amount.formatPrice()
                    )
                }else{
                    CommonBillDetailRow(
                        stringResource(id = R.string.new_print_gratuity_amount),
                        amount.formatPrice()
                    )
                }

            }
        }
        billInfo?.additionalCostList?.let {
            if (it.isEmpty()) {
                // return@let leaves only this let block, so the rows after it are still composed.
                return@let
            }
            it.forEach { cost ->
                // Costs that are not a fixed amount show their calculation value after the name
                val nameStr = if (cost.calculateMethod.taken_type != "fixed_amount" && cost.calculateMethod.value.isNotEmpty()) {
                    "${cost.name} (${cost.calculateMethod.value})"
                } else {
                    cost.name
                }

                CommonBillDetailRow(
                    nameStr,
                    cost.amount.formatPrice(),
                )
            }
        }

        // Temporary charges show their own names as they are, with no rate or method suffix.
        billInfo?.temporaryChargeList?.let {
            if (it.isEmpty()) {
                return@let
            }
            it.forEach { cost ->
                CommonBillDetailRow(
                    cost.name,
                    cost.amount.formatPrice(),
                )
            }
        }

        if (BooleanUtils.hasValue(billInfo?.packageFee)) {
            CommonBillDetailRow(
                stringResource(id = R.string.new_fee_packing_charge).capitalizeWords(),
                billInfo?.packageFee.formatPrice()
            )
        }

        billInfo?.taxList?.let {
            if (it.isEmpty()) {
                return@let
            }
            // Taxes with a null or non-positive amount are filtered out. The rest are labelled as
            // name plus rate, so a rate of 13 gives a "(13%)" suffix.
            it.filter { (it.amount ?: 0L) > 0L }.forEach { model ->
                CommonBillDetailRow(
                    "${model.name} (${model.rate}%)",
                    model.amount.formatPrice(),
                )
            }
        }

        billInfo?.feeExemptList?.let {
            if (it.isEmpty()) {
                return@let
            }
            // Each exemption label is formatted from the common_tax_exempt string with the name as
            // its argument, and a null name becomes an empty string.
            it.forEach { model ->
                CommonBillDetailRow(
                    stringResource(id = R.string.common_tax_exempt, model.name ?: ""),
                    model.amount.formatDeduction(true)
                )
            }
        }

        // Commission fees have no empty-list or amount filter, so every entry gets a row.
        billInfo?.commissionFeeList?.forEach { model ->
            CommonBillDetailRow(model.name, model.amount.formatPrice())
        }

        if (BooleanUtils.hasValue(billInfo?.rounding)) {
            // Rounding is displayed with its sign inverted
            val rounding = billInfo?.rounding!!
            // The negated value is formatted. For a stored rounding of -3, the string is built
            // from 3 and gets an explicit "+" prefix.
            val roundingStr = (-rounding).formatPrice()
            CommonBillDetailRow(
                stringResource(id = R.string.new_fee_rounding),
                if (rounding < 0) "+" + roundingStr else roundingStr
            )
        }

        // The cash discount and cash voucher use formatSignedPrice, unlike the deduction rows
        // above, which use formatDeduction.
        if (BooleanUtils.hasValue(billInfo?.cashDiscountTotal)) {
            CommonBillDetailRow(
                stringResource(id = R.string.cash_discount),
                billInfo?.cashDiscountTotal.formatSignedPrice()
            )
        }

        if (BooleanUtils.hasValue(billInfo?.cashVoucher)) {
            CommonBillDetailRow(
                stringResource(id = R.string.new_fee_cash_voucher).capitalizeWords(),
                billInfo?.cashVoucher.formatSignedPrice()
            )
        }

        // The total row is always rendered and is the only row drawn bold.
        CommonBillDetailRow(
            stringResource(id = R.string.total),
            billInfo?.total.formatPrice(),
            bold = true
        )

    }
}
