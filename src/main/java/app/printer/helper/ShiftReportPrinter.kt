/*
 * Builds and prints a shift report receipt from a PrintShiftDetailModel as a fixed sequence of up
 * to eight sections. Each section runs only when its key is in typeList, and most also need their
 * data to be present. The single suspend entry point switches to the IO dispatcher, takes the
 * per-device lock for deviceSn, and holds it for the whole report. That way the title, the
 * selected sections, the print-time footer and the final flush run as one uninterrupted job. Every
 * line goes through ReceiptPrinter: printLine for titles and spacers, printRow for label/value
 * pairs, printAmountRow for label/count/amount rows, and printDashLine as the section divider.
 * Printer brand, mode and width are resolved once from the optional PrinterEntity, and amounts go
 * through AmountFormatter, mostly with the caller's currency symbol.
 */
package app.printer.helper

import app.bluetooth.PrintTaskSender
import app.datacache.DurationFormatter
import app.util.AmountFormatter
import app.util.DateFormatter
import app.util.StringResources
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.isNotEmpty
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.module_common.ext.BooleanUtils

/**
 * Prints the shift report, one section for each selected print type.
 */
object ShiftReportPrinter {

    /**
     * Prints the shift detail on a background thread.
     */
    suspend fun printShiftDetail(
        detail: PrintShiftDetailModel,
        typeList: List<String>,
        deviceSn: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String
    ): Unit = withContext(Dispatchers.IO) {
        // Per-device lock so that print jobs for the same printer do not interleave
        val lock = PrintTaskSender.LockProvider.getLock(deviceSn)

        // kotlin.concurrent.withLock is the blocking Lock extension, so any caller taking the same
        // deviceSn lock waits on its thread until this whole block, including flush, returns. The
        // lock is released in a finally, so an exception thrown by any print call does not leave
        // it held.
        lock.withLock {
            // StringResources is used directly as the lookup for every localized label below;
            // provider is only a shorter name for it.
            val provider = StringResources

            // Each setting falls back on its own, so a null printerEntity or a null field on a
            // present entity gives "universal", "text" and width 0. Brand and mode go to
            // printLine, printDashLine and flush, while printRow and printAmountRow receive the
            // entity itself.
            val printerBrand = printerEntity?.printer_brand ?: "universal"
            val printerMode = printerEntity?.printer_mode ?: "text"
            // The width is only used by printDashLine to size the section dividers.
            val itemWidthChars = printerEntity?.print_width ?: 0

            // --- Header ---
            ReceiptPrinter.printLine(provider.getString(R.string.print_shift_report), fontStyle = 1, align = "center", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
            // A line holding a single space serves as a blank spacer. The same call comes before
            // each section's dash divider.
            ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

            // --- Section 1: Shift Info ---
            if ("print_shift_info" in typeList) {
                // Staff, role, start, optional end and duration; a null creator or role prints the
                // row with an empty value rather than skipping it.
                ReceiptPrinter.printLine(provider.getString(R.string.shift_shift_info), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

                // printRow takes the possibly null printerEntity as a whole instead of the
                // resolved brand and mode.
                ReceiptPrinter.printRow(
                    provider.getString(R.string.print_staff),
                    detail.shift_info.creator ?: "",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                ReceiptPrinter.printRow(
                    label = provider.getString(R.string.shift_role),
                    value = detail.shift_info.role ?: "",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                // A null startTime is passed as 0L, so the row is still printed. The pattern shows
                // month, day, hour and minute but no year.
                ReceiptPrinter.printRow(
                    label = provider.getString(R.string.print_start),
                    value = DateFormatter.format(detail.shift_info.startTime ?: 0L, "MM-dd HH:mm"),
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                // The end time row appears only for an ended shift; is_end also gates the actual
                // end cash and over/short rows in the cash section.
                if (detail.shift_info.is_end) {
                    ReceiptPrinter.printRow(
                        label = provider.getString(R.string.print_end),
                        value = DateFormatter.format(detail.shift_info.endTime ?: 0L, "MM-dd HH:mm"),
                        deviceSn = deviceSn,
                        printerEntity = printerEntity
                    )
                }
                // shiftDuration is treated as milliseconds and reduced to whole minutes by integer
                // division: 5,430,000 ms gives 5430 s and then 90 minutes, with the 30 leftover
                // seconds dropped. A null duration counts as 0.
                ReceiptPrinter.printRow(
                    label = provider.getString(R.string.shift_shift_duration),
                    value = DurationFormatter.formatMinutes((detail.shift_info.shiftDuration ?: 0L) / 1000 / 60),
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                // A blank line plus a dash divider closes the section. Every section below ends
                // this way, except that Special Case does it only when it has data and Credit Card
                // Tip Audit only when its list is non-empty.
                ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
            }

            // --- Section 2: Sales Summary ---
            if ("print_sales_summary" in typeList && detail.shift_info.summary != null) {
                // The !! is only reached after the null check in the condition above; the whole
                // section is skipped when summary is null, even if its key is selected.
                val summary = detail.shift_info.summary!!
                ReceiptPrinter.printLine(provider.getString(R.string.print_sales_summary), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

                // Items total excluding tax
                ReceiptPrinter.printAmountRow(
                    label = provider.getString(R.string.items),
                    value = (summary.dishesCount ?: 0).toString(),
                    midValue = AmountFormatter.formatAmount(summary.dishes_total_excl_tax, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                // Most rows from here on pass the count as value and the formatted amount as
                // midValue. A row prints only when its amount is above zero, so a zero or negative
                // amount hides it even when its count is non-zero.
                if (summary.temporary_charge_amount > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.common_temporary_charge),
                        (summary.temporaryChargeCount ?: 0).toString(),
                        AmountFormatter.formatAmount(summary.temporary_charge_amount, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                // takeIf { it > 0L } turns a null or non-positive amount into null, so the let
                // body runs only for a positive one: null, 0 or -300 print nothing, 300 prints the
                // row.
                summary.additional_costs_amount?.takeIf { it > 0L }?.let { amount ->
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.new_fee_additional_charge),
                        (summary.additionalChargeCount ?: 0).toString(),
                        AmountFormatter.formatAmount(amount, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                summary.package_fee?.takeIf { it > 0L }?.let { amount ->
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.common_packing_fee),
                        (summary.packingChargeCount ?: 0).toString(),
                        AmountFormatter.formatAmount(amount, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                // service_fee is an object whose amount is itself nullable. The row needs both the
                // object and an amount above zero, and its count comes from the summary, not from
                // the fee object.
                summary.service_fee?.let { serviceFee ->
                    if ((serviceFee.amount ?: 0L) > 0L) {
                        ReceiptPrinter.printAmountRow(
                            provider.getString(R.string.common_service_fee_no_tax),
                            (summary.serviceChargeCount ?: 0).toString(),
                            AmountFormatter.formatAmount(serviceFee.amount ?: 0L, currencySymbol = customCurrencySymbol),
                            deviceSn = deviceSn, printerEntity = printerEntity
                        )
                    }
                }
                // Deduction rows (discounts, vouchers, refunds, non-revenue discounts and
                // adjustments) pass prefix "-" so the amount reads as subtracted, while the stored
                // value checked here stays positive.
                summary.discountTotal?.takeIf { it > 0L }?.let { amount ->
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.new_fee_discount),
                        (summary.discountCount ?: 0).toString(),
                        AmountFormatter.formatAmount(amount, currencySymbol = customCurrencySymbol, prefix = "-"),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                // Uses the same label resource as the voucher row in Special Case, but reads
                // coupon_total_amount and couponCount from the summary instead of
                // operationSummary.
                summary.coupon_total_amount?.takeIf { it > 0L }?.let { amount ->
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_vouchers),
                        (summary.couponCount ?: 0).toString(),
                        AmountFormatter.formatAmount(abs(amount), currencySymbol = customCurrencySymbol, prefix = "-"),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                // The body reads summary.pointPaymentTotal again. The minus sign is concatenated
                // in front of the whole string formatAmount returns, rather than passed as prefix
                // like the other deduction rows.
                summary.pointPaymentTotal?.takeIf { it > 0L }?.let {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_point_payments),
                        (summary.pointPaymentCount ?: 0).toString(),
                        "-" + AmountFormatter.formatAmount(summary.pointPaymentTotal, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Round down: printed negated, with a leading "+" when the stored amount is negative
                if (summary.round_down_total_amount < 0 || summary.round_down_total_amount > 0) {
                    // The stored amount is negated and formatted without a currency symbol. A
                    // stored -5 formats 5, which becomes "+" followed by that text; a stored 5
                    // passes -5 to formatAmountPlain with no sign added here.
                    val value = AmountFormatter.formatAmountPlain(-summary.round_down_total_amount)
                    val displayValue = if (summary.round_down_total_amount < 0) {
                        "+$value"
                    } else {
                        value
                    }
                    // Unlike the neighbouring rows, this one prints for any non-zero amount,
                    // positive or negative.
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.new_print_round_down),
                        (summary.roundDownCount ?: 0).toString(),
                        displayValue,
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Refunds
                if (summary.refund_amount_excl_tax > 0) {
                    // Refunds show the amount excluding tax with a leading minus. refundCount is
                    // converted without a null default, unlike the other counts in this section.
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_refunds),
                        (summary.refundCount).toString(),
                        AmountFormatter.formatAmount(summary.refund_amount_excl_tax, currencySymbol = customCurrencySymbol, prefix = "-"),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Non-revenue details
                summary.nonRevenueItemTotal?.takeIf { it > 0L }?.let {
                    // The three non-revenue rows share one pattern: a positive total prints label,
                    // count and formatted total. Items show as a plain amount, while discounts and
                    // adjustments get a leading minus.
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_non_revenue_items),
                        (summary.nonRevenueItemCount ?: 0).toString(),
                        AmountFormatter.formatAmount(summary.nonRevenueItemTotal, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                summary.nonRevenueDiscountTotal?.takeIf { it > 0L }?.let {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_non_revenue_discounts),
                        (summary.nonRevenueDiscountCount ?: 0).toString(),
                        AmountFormatter.formatAmount(summary.nonRevenueDiscountTotal, currencySymbol = customCurrencySymbol, prefix = "-"),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                summary.nonRevenueAdjustmentTotal?.takeIf { it > 0L }?.let {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_non_revenue_adjustments),
                        (summary.nonRevenueAdjustmentCount ?: 0).toString(),
                        AmountFormatter.formatAmount(summary.nonRevenueAdjustmentTotal, currencySymbol = customCurrencySymbol, prefix = "-"),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Sales Tax
                summary.payable_tax?.takeIf { it > 0L }?.let { amount ->
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.new_fee_tax),
                        (summary.taxesCount ?: 0).toString(),
                        AmountFormatter.formatAmount(amount, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Processing Fee
                summary.commission_fee_amount?.takeIf { it > 0L }?.let { amount ->
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.print_commission_fee),
                        (summary.creditCardFeeCount ?: 0).toString(),
                        AmountFormatter.formatAmount(amount, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Tips Included
                if ((detail.shift_info.tips?.tips_total ?: 0L) > 0L) {
                    // Tips come from shift_info.tips rather than from summary, so this row can
                    // print even when the Tips Breakdown section is not selected. It reads the
                    // same tips_total and tipsCount as that section's total row.
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.new_print_tips),
                        (detail.shift_info.tips?.tipsCount ?: 0).toString(),
                        AmountFormatter.formatAmount(detail.shift_info.tips?.tips_total ?: 0L, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Net sales
                if (summary.netSales > 0) {
                    // Net sales prints with an empty count column under the shift_gross_receipts
                    // label; a zero or negative netSales leaves the row out.
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_gross_receipts),
                        "",
                        AmountFormatter.formatAmount(summary.netSales, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
            }

            // --- Section 3: Payment Breakdown ---
            if ("print_payment_breakdown" in typeList && detail.shift_info.payAmountInfo != null) {
                // The section needs a non-null payAmountInfo. An empty list still prints the
                // heading and both total rows.
                ReceiptPrinter.printLine(provider.getString(R.string.shift_payment_summary), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

                // One row per payment channel, in list order. payChannel is printed as given
                // rather than looked up as a resource, and formatAmountPlain puts no custom
                // currency symbol on these amounts.
                detail.shift_info.payAmountInfo?.forEach {
                    ReceiptPrinter.printAmountRow(
                        it.payChannel,
                        (it.count ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(it.amount),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // The totals come from payTotalInfo, which the section condition does not check.
                // When it is null, both rows still print with count 0 and amount 0.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.shift_total_credit),
                    (detail.shift_info.payTotalInfo?.creditCount ?: 0).toString(),
                    AmountFormatter.formatAmount(detail.shift_info.payTotalInfo?.creditTotal ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.shift_total_all_transactions),
                    (detail.shift_info.payTotalInfo?.transactionCount ?: 0).toString(),
                    AmountFormatter.formatAmount(detail.shift_info.payTotalInfo?.transactionTotal ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                // Blank spacer and divider close the payment section whenever it printed.
                ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
            }

            // --- Section 4: Tips Breakdown ---
            if ("print_tips_breakdown" in typeList && detail.shift_info.tips != null) {
                // The section needs the tips object. Cash, non-cash and total rows always print,
                // even at zero, while gratuity appears only when positive.
                ReceiptPrinter.printLine(provider.getString(R.string.shift_tips_summary), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

                // A null cash_tips or cashTipsCount becomes 0, so a tips object without cash data
                // still prints a zero cash row.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.tips_cash_tips),
                    (detail.shift_info.tips?.cashTipsCount ?: 0).toString(),
                    AmountFormatter.formatAmount(detail.shift_info.tips?.cash_tips ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.tips_non_cash_tips),
                    (detail.shift_info.tips?.nonCashTipsCount ?: 0).toString(),
                    AmountFormatter.formatAmount(detail.shift_info.tips?.non_cash_tips ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                // A null gratuity counts as 0 and is skipped along with any negative value.
                if ((detail.shift_info.tips?.gratuity ?: 0L) > 0L) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.new_print_gratuity_amount),
                        (detail.shift_info.tips?.gratuityCount ?: 0).toString(),
                        AmountFormatter.formatAmount(detail.shift_info.tips?.gratuity ?: 0L, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Prints the same tips_total and tipsCount as the Tips row in the sales summary.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.tips_total_tips),
                    (detail.shift_info.tips?.tipsCount ?: 0).toString(),
                    AmountFormatter.formatAmount(detail.shift_info.tips?.tips_total ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
            }

            // --- Section 5: Cash Management ---
            if ("print_cash_management" in typeList && detail.shift_info.cashDrawerSummary != null) {
                // The !! is guarded by the section condition; the section is skipped when
                // cashDrawerSummary is null.
                val cashDrawerSummary = detail.shift_info.cashDrawerSummary!!
                ReceiptPrinter.printLine(provider.getString(R.string.shift_cash_drawer), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

                // Start cash, pay in, pay out and expected cash have no count, so an empty string
                // fills the value column.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.print_start_cash),
                    "",
                    AmountFormatter.formatAmount(cashDrawerSummary.startCash, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                // Cash transactions and cash refunds carry counts. A null count prints as 0.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.shift_cash_transactions),
                    (cashDrawerSummary.checkoutCashCount ?: 0).toString(),
                    AmountFormatter.formatAmount(cashDrawerSummary.orderIncome, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                // Refunds and pay out get prefix "-"; their stored amounts are passed unchanged.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.shift_cash_refunds),
                    (cashDrawerSummary.refundAmountCount ?: 0).toString(),
                    AmountFormatter.formatAmount(cashDrawerSummary.refundAmount, currencySymbol = customCurrencySymbol, prefix = "-"),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.print_pay_in),
                    "",
                    AmountFormatter.formatAmount(cashDrawerSummary.payIn, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.print_pay_out),
                    "",
                    AmountFormatter.formatAmount(cashDrawerSummary.payOut, currencySymbol = customCurrencySymbol, prefix = "-"),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                // expectedCash is printed as supplied; nothing here derives it from the rows
                // above.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.print_expected_cash),
                    "",
                    AmountFormatter.formatAmount(cashDrawerSummary.expectedCash, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                // For an open shift the section stops at expected cash; an ended shift adds actual
                // end cash and any over or short amount.
                if (detail.shift_info.is_end) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.print_actual_end_cash),
                        "",
                        AmountFormatter.formatAmount(cashDrawerSummary.actualEndCash, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )

                    // Over and short test != 0L, so a negative value also prints, with no prefix
                    // added. Both lines print if both values are non-zero.
                    if (cashDrawerSummary.overCash != 0L) {
                        ReceiptPrinter.printAmountRow(
                            provider.getString(R.string.print_over),
                            "",
                            AmountFormatter.formatAmount(cashDrawerSummary.overCash, currencySymbol = customCurrencySymbol),
                            deviceSn = deviceSn, printerEntity = printerEntity
                        )
                    }
                    if (cashDrawerSummary.shortCash != 0L) {
                        ReceiptPrinter.printAmountRow(
                            provider.getString(R.string.print_short),
                            "",
                            AmountFormatter.formatAmount(cashDrawerSummary.shortCash, currencySymbol = customCurrencySymbol),
                            deviceSn = deviceSn, printerEntity = printerEntity
                        )
                    }
                }
                // Divider closing the cash section, printed whether or not the shift has ended.
                ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
            }

            // --- Section 6: Gift Card Breakdown ---
            val giftCardData = detail.shift_info.gift_card_summary
            // isNotEmpty is the helper imported from the model package. The rows below still use
            // ?. and default each field to 0.
            if ("print_gift_card_breakdown" in typeList && isNotEmpty(giftCardData)) {
                ReceiptPrinter.printLine(provider.getString(R.string.gift_card_report), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)

                // Four fixed rows follow: sales, reloads, redemptions and refunds. None is
                // suppressed at zero, and no minus is added to redemptions or refunds.
                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.gift_card_sales),
                    (giftCardData?.card_sold ?: 0L).toString(),
                    AmountFormatter.formatAmount(giftCardData?.sales_total ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.gift_card_gift_card_reload),
                    (giftCardData?.reload_count ?: 0).toString(),
                    AmountFormatter.formatAmount(giftCardData?.reload_total ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.shift_gift_card_redemptions),
                    (giftCardData?.redemption_count ?: 0).toString(),
                    AmountFormatter.formatAmount(giftCardData?.redemption_total ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printAmountRow(
                    provider.getString(R.string.shift_gift_card_refunds),
                    (giftCardData?.refund_count ?: 0).toString(),
                    AmountFormatter.formatAmount(giftCardData?.refund_total ?: 0L, currencySymbol = customCurrencySymbol),
                    deviceSn = deviceSn, printerEntity = printerEntity
                )

                ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
            }

            // --- Section 7: Special Case ---
            val os = detail.shift_info.operationSummary
            // hasSplecial is true when any of the nine operation counts is above zero. A null
            // operationSummary or null counts are read as 0, so it is false then. It decides
            // whether the heading and the closing divider print.
            val hasSplecial = listOf(
                os?.cancelOrderCount,
                os?.cancelProductCount,
                os?.discountCount,
                os?.feeExemptionCount,
                os?.orderReassignmentCount,
                os?.refundCount,
                os?.taxExemptionCount,
                os?.temporaryChargeCount,
                os?.voucherCount
            ).any { (it ?: 0) > 0 }

            // Each row below is gated by its own count from the same nine, so when hasSplecial is
            // false no rows print either and the section produces no output.
            if ("print_special_case" in typeList) {
                if (hasSplecial) {
                    ReceiptPrinter.printLine(provider.getString(R.string.shift_special_case), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                }

                // These rows use formatAmountPlain with no currency symbol and no sign. A positive
                // count prints the row even when its total is null, which then shows as 0.
                if ((os?.cancelOrderCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_cancel_orders),
                        (os?.cancelOrderCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.cancelOrderTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                if ((os?.cancelProductCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_cancel_products),
                        (os?.cancelProductCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.cancelProductTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                if ((os?.discountCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_discounts),
                        (os?.discountCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.discountTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                if ((os?.feeExemptionCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_fee_exemptions),
                        (os?.feeExemptionCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.feeExemptionTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                if ((os?.orderReassignmentCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_order_reassignment),
                        (os?.orderReassignmentCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.orderReassignmentTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Reuses the shift_refunds label but reads operationSummary, so it can differ from
                // the sales summary refund row, which uses refund_amount_excl_tax.
                if ((os?.refundCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_refunds),
                        (os?.refundCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.refundTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                if ((os?.taxExemptionCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_tax_exemptions),
                        (os?.taxExemptionCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.taxExemptionTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                if ((os?.temporaryChargeCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_temporary_charge),
                        (os?.temporaryChargeCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.temporaryChargeTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }

                // Shares the shift_vouchers label with the sales summary voucher row, but uses
                // voucherCount and voucherTotal from operationSummary.
                if ((os?.voucherCount ?: 0) > 0) {
                    ReceiptPrinter.printAmountRow(
                        provider.getString(R.string.shift_vouchers),
                        (os?.voucherCount ?: 0).toString(),
                        AmountFormatter.formatAmountPlain(os?.voucherTotal ?: 0L),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                }
                // The closing blank line and divider follow the heading condition, so they appear
                // only when at least one row above printed.
                if (hasSplecial) {
                    ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                    ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
                }
            }

            // --- Section 8: Credit Card Tip Audit ---
            if ("credit_tip_audit" in typeList) {
                // pax_checkout_infos lives on detail itself, not on shift_info. A null or empty
                // list skips the whole section, heading included.
                val list = detail.pax_checkout_infos
                if (list != null && list.isNotEmpty()) {
                    ReceiptPrinter.printLine(provider.getString(R.string.credit_card_record), fontStyle = 1, align = "left", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                    // A column header built with printAmountRow: the label column heads the
                    // table/meal identifier, value the subtotal and midValue the tips, lining up
                    // with the data rows below.
                    ReceiptPrinter.printAmountRow(
                        label = provider.getString(R.string.shift_op_table_meal_number),
                        value = provider.getString(R.string.subtotal),
                        midValue = provider.getString(R.string.tips_xiaofei),
                        deviceSn = deviceSn, printerEntity = printerEntity
                    )
                    list.forEach { model ->
                        // Table number with the meal number in brackets, or the meal number alone
                        val identifier = buildString {
                            // Examples: table "A3" with meal "12" gives "A3(#12)"; a blank table
                            // with meal "12" gives "#12"; table "A3" with a blank meal gives "A3";
                            // both blank give an empty label.
                            if (model.table_num.isNullOrBlank()) {
                                if (!model.meal_number.isNullOrBlank()) append("#${model.meal_number}")
                            } else {
                                append(model.table_num)
                                if (!model.meal_number.isNullOrBlank()) append("(#${model.meal_number})")
                            }
                        }
                        // model.total goes in the value column under the subtotal heading and
                        // tips_amount in midValue. Prefix "-" is passed only when tips_amount is
                        // negative, and the amount itself is passed unchanged.
                        ReceiptPrinter.printAmountRow(
                            label = identifier,
                            value = AmountFormatter.formatAmount(model.total, currencySymbol = customCurrencySymbol),
                            midValue = AmountFormatter.formatAmount(model.tips_amount, currencySymbol = customCurrencySymbol, prefix = if (model.tips_amount < 0) "-" else ""),
                            deviceSn = deviceSn, printerEntity = printerEntity
                        )
                    }

                    // Summary row
                    detail.shift_info.pax_checkout_summary?.let { summary ->
                        ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
                        // The summary row prints only when pax_checkout_summary is non-null, after
                        // its own divider. It puts the grand total into the label text after the
                        // localized total word, so value and midValue can carry sub_total and
                        // tips_total under the header columns.
                        ReceiptPrinter.printAmountRow(
                            label = "${provider.getString(R.string.common_total)}: ${AmountFormatter.formatAmount(summary.total, currencySymbol = customCurrencySymbol)}",
                            value = AmountFormatter.formatAmount(summary.sub_total, currencySymbol = customCurrencySymbol),
                            midValue = AmountFormatter.formatAmount(summary.tips_total, currencySymbol = customCurrencySymbol),
                            deviceSn = deviceSn, printerEntity = printerEntity
                        )
                    }
                    // The section's closing spacer and divider print even when no summary row was
                    // added.
                    ReceiptPrinter.printLine(" ", deviceSn = deviceSn, printerBrand = printerBrand, printerMode = printerMode)
                    ReceiptPrinter.printDashLine(deviceSn, itemWidthChars, printerBrand, printerMode, printerEntity)
                }
            }

            // --- Footer ---
            ReceiptPrinter.printRow(
                label = provider.getString(R.string.print_print_time),
                value = DateFormatter.format(System.currentTimeMillis(), "MM-dd HH:mm"),
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
            // flush is the last call, made once per report after the print-time row and still
            // inside the lock. It receives the same deviceSn, brand and mode used by every
            // printLine above.
            ReceiptPrinter.flush(deviceSn, printerBrand, printerMode)
        }
    }
}
