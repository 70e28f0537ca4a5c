/*
 * Renders a shift's fee summary as a column of label/value rows in three groups: charges, totals
 * and taxes, each closed by a dashed divider. Nothing is drawn when the summary is null. Most
 * optional amounts get a row only when they are positive, while a few rows always appear. Signed
 * amounts are formatted from their absolute value with an explicit "+ " or "- " prefix. Tapping
 * the discount row hands the shift id to a shared discount list view model.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import com.fensaren.data.change_schedule.model.Summary
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.fee.ShiftDetailItemView
import com.fensaren.module_home.change_schedule.ui.view.fee.ShiftDetailTitleView
import com.fensaren.module_home.change_schedule.discount.DiscountListViewModel
import theme.AppColors
import kotlin.math.abs

/**
 * Emits its rows straight into the caller's layout, so the caller sets the vertical arrangement
 * and scrolling.
 */
@Composable
fun FeeV2SummaryDetailView(
    shiftId: String,
    summary: Summary?
) {
    // Comes from the nearest ViewModelStoreOwner, so a discount list shown elsewhere under the
    // same owner gets the same instance and sees the loading flag and keyword set here.
    val discountListViewModel: DiscountListViewModel = viewModel()

    summary?.let { model ->
        ShiftDetailTitleView(title = stringResource(id = R.string.print_summary), subTitle = stringResource(id = R.string.shift_summary_subtitle))
        ShiftDetailItemView(
            label = stringResource(id = R.string.new_fee_product_amount),
            value = MoneyFormatter.formatMoney(model.dishes_total_excl_tax),
            modifier = Modifier.padding(top = 12.dp)
        )
        // The row is clickable only when some discount exists. The loading flag is set before the
        // keyword, so a consumer reacting to the keyword already sees loading as true.
        ShiftDetailItemView(
            label = stringResource(id = R.string.pay_order_discount_amount),
            value = "- ${MoneyFormatter.formatMoney(model.discountAmount)}",
            isButton = model.discountAmount > 0,
            onClick = {
                discountListViewModel.setLoading(true)
                discountListViewModel.setKeyword(shiftId)
            }
        )
        // A null or non-positive coupon total hides the row. For example, 0 gives no row.
        model.coupon_total_amount?.toLong()?.takeIf { it > 0 }?.let {
            ShiftDetailItemView(
                label = stringResource(id = R.string.voucher_total),
                value = MoneyFormatter.formatMoney(it),
            )
        }
        // A missing service fee, or one whose amount is null (treated as 0) or not positive, hides
        // the row.
        model.service_fee?.takeIf { (it.amount ?: 0) > 0L }?.let { item ->
            ShiftDetailItemView(
                label = stringResource(id = R.string.common_service_fee_no_tax),
                value = MoneyFormatter.formatMoney(item.amount ?: 0),
            )
        }
        model.gratuity?.toLong()?.takeIf { it > 0 }?.let { gra ->
            ShiftDetailItemView(
                label = stringResource(id = R.string.new_print_gratuity_amount),
                value = MoneyFormatter.formatMoney(gra),
            )
        }
        model.additional_costs_amount?.toLong()?.takeIf { it > 0 }?.let { add ->
            ShiftDetailItemView(
                label = stringResource(id = R.string.new_fee_additional_charge),
                value = MoneyFormatter.formatMoney(add),
            )
        }
        // Unlike the optional rows around it, the temporary charge is always shown, even when it
        // is zero.
        ShiftDetailItemView(
            label = stringResource(id = R.string.common_temporary_charge),
            value = MoneyFormatter.formatMoney(model.temporary_charge_amount),
        )
        model.package_fee?.toLong()?.takeIf { it > 0 }?.let { pac ->
            ShiftDetailItemView(
                label = stringResource(id = R.string.common_packing_fee),
                value = MoneyFormatter.formatMoney(pac),
            )
        }
        model.commission_fee_amount?.toLong()?.takeIf { it > 0 }?.let { commissionFee ->
            ShiftDetailItemView(
                label = stringResource(id = R.string.print_commission_fee),
                value = MoneyFormatter.formatMoney(commissionFee),
            )
        }

        // A negative round-down amount is shown as an addition
        if (model.round_down_total_amount != 0L) {
            // A zero round-down hides the row. A positive value such as 30 shows as "- " followed
            // by the formatted 30.
            ShiftDetailItemView(
                label = stringResource(id = R.string.common_round_down),
                value = if (model.round_down_total_amount < 0) "+ ${
                    MoneyFormatter.formatMoney(
                        abs(
                            model.round_down_total_amount
                        )
                    )
                }"
                else "- ${MoneyFormatter.formatMoney(abs(model.round_down_total_amount))}"
            )
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))

        // Shown whenever the subtotal is non-null, including zero or negative values.
        model.sub_total?.toLong()?.let { sub ->
            ShiftDetailItemView(
                label = stringResource(id = R.string.print_report_sub_total),
                value = MoneyFormatter.formatMoney(sub),
                isBold = true,
            )
        }
        // Always shown, and always with a leading "- " whatever the value.
        ShiftDetailItemView(
            label = stringResource(id = R.string.new_fee_refund_amount_exc_tax),
            value = "- ${MoneyFormatter.formatMoney(model.refund_amount_excl_tax)}",
            isBold = true,
        )
        // A negative net sales value such as -1200 shows as "- " followed by the formatted 1200.
        // Zero and above are shown unsigned.
        ShiftDetailItemView(
            label = stringResource(id = R.string.print_actual_sales),
            value = if (model.netSales >= 0) MoneyFormatter.formatMoney(model.netSales)
            else "- ${MoneyFormatter.formatMoney(abs(model.netSales))}",
            isBold = true,
            valueColor = AppColors.highlightColor()
        )

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))

        ShiftDetailTitleView(title = stringResource(id = R.string.new_fee_tax_summary))
        Spacer(Modifier.height(12.dp))
        // This first pass lists taxable bases. The second pass below lists tax amounts, so every
        // taxable row comes before every amount row. Entries whose value is null or not positive
        // are skipped.
        model.taxes?.forEach {
            it.taxable_amount?.takeIf { t -> t > 0 }?.let { t ->
                ShiftDetailItemView(
                    label = "${stringResource(id = R.string.new_fee_taxable)}(${it.name})",
                    value = MoneyFormatter.formatMoney(t),
                )
            }
        }
        // Labels come from each tax's nameWithRate, while the taxable rows above use the plain
        // name.
        model.taxes?.forEach {
            it.amount?.takeIf { t -> t > 0 }?.let { t ->
                ShiftDetailItemView(
                    label = it.nameWithRate,
                    value = MoneyFormatter.formatMoney(t)
                )
            }
        }
        // Only exemptions with a positive amount appear. A null name puts an empty string into the
        // label.
        model.tax_exempt_list?.forEach {
            if (it.amount > 0) {
                ShiftDetailItemView(
                    label = stringResource(id = R.string.common_tax_exempt, it.name.orEmpty()),
                    value = "-${MoneyFormatter.formatMoney(it.amount)}"
                )
            }
        }

        // Tax taken back by refunded orders is shown only when positive, as a deduction.
        if (model.refund_order_tax > 0) {
            ShiftDetailItemView(
                label = stringResource(id = R.string.new_fee_tax_from_refund_order),
                value = "- ${MoneyFormatter.formatMoney(model.refund_order_tax)}"
            )
        }

        // A missing payable tax falls back to 0, so this row always appears, formatted the same
        // way as net sales.
        val actualTax = model.payable_tax ?: 0L
        ShiftDetailItemView(
            label = stringResource(id = R.string.new_fee_actual_tax),
            value = if (actualTax >= 0) MoneyFormatter.formatMoney(actualTax)
            else "- ${MoneyFormatter.formatMoney(abs(actualTax))}",
            valueColor = AppColors.highlightColor()
        )

        // Closes the tax group with the same divider that ends the other groups.
        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}
