/*
 * Builds a shift settlement report as an ordered list of print lines and sends it to a printer.
 * printShiftDetail takes a lock looked up by device serial and, on the IO dispatcher, adds a
 * title, then each section whose key appears in typeList, then a print-time row, feed lines and a
 * cut command, in that fixed order. The finished list goes to print, which passes it to the shared
 * PrintDispatcher, but only when a printer entity was given. Most sections read detail.shift_info
 * and skip themselves, or single rows, when the data behind them is null or not positive. The lock
 * is released in a finally block whether building or printing returns normally or throws.
 */
package app.printer.settlement

import app.bluetooth.PrintTaskSender
import app.datacache.DurationFormatter
import app.extensions.isNonZero
import app.printer.helper.PrintDispatcher
import app.printer.helper.addDividerLine
import app.printer.helper.addSpacerLines
import app.printer.helper.addTextLine
import app.printer.helper.addThreeColumnRow
import app.printer.helper.addTwoColumnRow
import app.util.AmountFormatter
import app.util.DateFormatter
import app.util.StringResources
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.isNotEmpty
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import print.template.PrintLine
import print.template.PrinterJobDispatcher

/**
 * Stateless apart from the shared dispatcher, so both methods can be called from any caller; the
 * only ordering between calls comes from the device lock taken in printShiftDetail.
 */
object ShiftReceiptPrinter {

    // 用于打印
    private val printService = PrintDispatcher.getInstance()

    /**
     * Sends an already built list to one printer through the shared dispatcher. No lock is taken
     * here; printShiftDetail calls it while already holding the device lock.
     */
    fun print(
        printerEntity: PrinterEntity,
        models: List<PrintLine>
    ) {
        // The list is passed on unchanged and this method adds no feed or cut lines, so those have
        // to be in the list already, as they are in the list printShiftDetail builds.
        printService.printInBatches(printerEntity, models)
    }

    /**
     * typeList keys only switch sections on: each key is tested once with contains and sections
     * always run in code order, so the order of keys and any repeats have no effect, and unknown
     * keys are ignored. An empty typeList still produces the title, print time, feed lines and
     * cut. A null printerEntity builds the report without sending it. customCurrencySymbol reaches
     * every AmountFormatter.format call but none of the formatDecimal calls.
     */
    suspend fun printShiftDetail(
        detail: PrintShiftDetailModel,
        typeList: List<String>,
        deviceSn: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String
    ) = withContext(Dispatchers.IO) {
        // The lock is looked up by device serial. Holding it across building and sending makes a
        // second call that gets the same lock wait until this report has been handed to the
        // dispatcher.
        val useLock = PrintTaskSender.LockSingleTon.getLock(deviceSn)
        // lock() is called before try, so the finally block only unlocks a lock that was actually
        // acquired; it blocks the IO thread rather than suspending the coroutine.
        useLock.lock()
        // Everything from here to the print call runs under the lock, including all string lookups
        // and formatting.
        try {
            // Lines print in the order they are added, so the order of the helper calls below is
            // the order on paper; each helper is called on this one list.
            val dataModelList = mutableListOf<PrintLine>()
            // 打印标题

            dataModelList.addTextLine(
                text = StringResources.getString(R.string.print_shift_report),
                textGravity = "center",
                bold = 1
            )

            // The spacer after the title is added even when no section follows.
            dataModelList.addSpacerLines()

            // Shift info rows: staff, role, start time, end time only for ended shifts, and
            // duration. Null creator or role prints as an empty value.
            if (typeList.contains("print_shift_info")) {
                // Shift 基础信息 H1表头
                dataModelList.addTextLine(
                    text = StringResources.getString(R.string.shift_shift_info),
                    textGravity = "left",
                    bold = 1
                )

                // Two-column rows carry a label and a value with no count column.
                dataModelList.addTwoColumnRow(
                    leftLabel = StringResources.getString(R.string.print_staff),
                    rightValue = detail.shift_info.creator ?: ""
                )

                dataModelList.addTwoColumnRow(
                    leftLabel = StringResources.getString(R.string.shift_role),
                    rightValue = detail.shift_info.role ?: ""
                )

                // The "MM-dd HH:mm" pattern drops the year and seconds; a null startTime is
                // formatted as 0 rather than the row being skipped.
                dataModelList.addTwoColumnRow(
                    leftLabel = StringResources.getString(R.string.print_start),
                    rightValue = DateFormatter.format(
                        detail.shift_info.startTime ?: 0,
                        "MM-dd HH:mm"
                    )
                )
                // An open shift gets no end-time row, but the duration row below is still printed.
                if (detail.shift_info.is_end) {
                    // A null endTime on an ended shift is formatted as 0, as with the start time.
                    dataModelList.addTwoColumnRow(
                        leftLabel = StringResources.getString(R.string.print_end),
                        rightValue = DateFormatter.format(
                            detail.shift_info.endTime ?: 0,
                            "MM-dd HH:mm"
                        )
                    )
                }
                // shiftDuration is divided by 1000 and then by 60 with whole-number division
                // before formatting: 5,400,000 gives 5,400 and then 90; 119,999 gives 119 and then
                // 1, so part minutes are dropped and anything under 60,000 gives 0.
                dataModelList.addTwoColumnRow(
                    leftLabel = StringResources.getString(R.string.shift_shift_duration),
                    rightValue = DurationFormatter.formatDuration((detail.shift_info.shiftDuration ?: 0) / 1000 / 60)
                )

                // Every section ends with a spacer and a divider, which also separates it from the
                // next section header.
                dataModelList.addSpacerLines()

                // 虚线
                dataModelList.addDividerLine()
            }


            // The sales summary needs both its key and a non-null summary; a null summary drops
            // the header as well as the rows.
            if (typeList.contains("print_sales_summary")) {
                detail.shift_info.summary?.let { summaryModel ->
                    // Sales Summary H1表头
                    dataModelList.addTextLine(
                        text = StringResources.getString(R.string.print_sales_summary),
                        textGravity = "left",
                        bold = 1
                    )
                    // apply lets the summary fields below be used by bare name. The first two rows
                    // always print; every later row prints only when its amount is present and
                    // above zero. Rows are label, formatted amount, count, with a null count shown
                    // as 0.
                    summaryModel.apply {
                        // 1. Items
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.items),
                            centerValue = AmountFormatter.format(dishes_total_excl_tax, currencySymbol = customCurrencySymbol),
                            rightLabel = (dishesCount ?: 0).toString()
                        )
                        // 2. Temporary Charge
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.common_temporary_charge),
                            centerValue = AmountFormatter.format(temporary_charge_amount, currencySymbol = customCurrencySymbol),
                            rightLabel = (temporaryChargeCount ?: 0).toString()
                        )

                        // 3. Additional Charge - 有值才打
                        if (additional_costs_amount != null && additional_costs_amount > 0) {
                            // A null or zero additional charge skips the row; its count comes from
                            // additionalChargeCount.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.new_fee_additional_charge),
                                centerValue = AmountFormatter.format(additional_costs_amount, currencySymbol = customCurrencySymbol),
                                rightLabel = (additionalChargeCount ?: 0).toString()
                            )
                        }

                        // 4. Packing Charge - 有值才打
                        if (package_fee != null && package_fee > 0) {
                            // Packing fee follows the same rule, with packingChargeCount as the
                            // count.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.common_packing_fee),
                                centerValue = AmountFormatter.format(package_fee, currencySymbol = customCurrencySymbol),
                                rightLabel = (packingChargeCount ?: 0).toString()
                            )
                        }
                        // 5. Service Charge - 有值才打
                        service_fee?.let { serviceFee ->
                            if ((serviceFee.amount ?: 0) > 0) {
                                // Needs both the service_fee object and its amount, and the amount
                                // must be above zero; the second fallback to 0 only satisfies the
                                // nullable type, since the check above has already passed.
                                dataModelList.addThreeColumnRow(
                                    leftLabel = StringResources.getString(R.string.common_service_fee_no_tax),
                                    centerValue = AmountFormatter.format(serviceFee.amount ?: 0, currencySymbol = customCurrencySymbol),
                                    rightLabel = (serviceChargeCount ?: 0).toString()
                                )
                            }
                        }
                        // 6. Discount - 有值才打
                        if (discountTotal != null && discountTotal > 0) {
                            // Discounts are stored as a positive total, which the guard requires,
                            // and are shown as a deduction through the "-" prefix argument.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.new_fee_discount),
                                centerValue = AmountFormatter.format(
                                    discountTotal,
                                    currencySymbol = customCurrencySymbol,
                                    prefix = "-"
                                ),
                                rightLabel = (discountCount ?: 0).toString()
                            )
                        }
                        // 7. Vouchers - 有值才打
                        if (coupon_total_amount != null && coupon_total_amount > 0) {
                            // Vouchers are shown as a deduction: the absolute amount is formatted
                            // and the "-" prefix argument is added.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.shift_vouchers),
                                centerValue = AmountFormatter.format(
                                    kotlin.math.abs(coupon_total_amount),
                                    currencySymbol = customCurrencySymbol,
                                    prefix = "-"
                                ),
                                rightLabel = (couponCount ?: 0).toString()
                            )
                        }

                        // 8. Point Payments - 有值才打
                        if (pointPaymentTotal != null && pointPaymentTotal > 0) {
                            // Here the minus sign is joined in front of the whole formatted string
                            // instead of being passed as prefix, so it comes before everything
                            // format returns, including any currency symbol it adds.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.shift_point_payments),
                                centerValue = "-${AmountFormatter.format(pointPaymentTotal, currencySymbol = customCurrencySymbol)}",
                                rightLabel = (pointPaymentCount ?: 0).toString()
                            )
                        }

                        // 9. Round Down - 有值才打
                        if (round_down_total_amount.isNonZero()) {
                            // The round-down total is negated before formatting: a total of 5 is
                            // formatted as -5, while a total of -3 is formatted as 3 and then gets
                            // a leading plus. formatDecimal is used, so no currency symbol
                            // appears.
                            var roundDownAmount =
                                AmountFormatter.formatDecimal(-round_down_total_amount)
                            // Only negative totals need an explicit plus; positive totals already
                            // carry the minus produced by the negation.
                            if (round_down_total_amount < 0) {
                                roundDownAmount = "+$roundDownAmount"
                            }
                            // The count column shows roundDownCount, or 0 when it is null.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.new_print_round_down),
                                centerValue = roundDownAmount,
                                rightLabel = (roundDownCount ?: 0).toString()
                            )
                        }

                        // 10. Issued Refunds - 有值才打
                        if (refund_amount_excl_tax > 0) {
                            // Refunds excluding tax are shown as a deduction. Amount and
                            // refundCount are used without a null fallback, unlike the other rows.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.shift_refunds),
                                centerValue = AmountFormatter.format(
                                    refund_amount_excl_tax,
                                    currencySymbol = customCurrencySymbol,
                                    prefix = "-"
                                ),
                                rightLabel = refundCount.toString()
                            )
                        }
                        
                        // 11. Non-Revenue Items - 有值才打
                        if (nonRevenueItemTotal != null && nonRevenueItemTotal > 0) {
                            // Non-revenue items are shown as a plain positive amount, while the
                            // two non-revenue rows after this one are deductions.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.shift_non_revenue_items),
                                centerValue = AmountFormatter.format(nonRevenueItemTotal, currencySymbol = customCurrencySymbol),
                                rightLabel = (nonRevenueItemCount ?: 0).toString()
                            )
                        }
                        
                        // 12. Non-Revenue Discounts - 有值才打
                        if (nonRevenueDiscountTotal != null && nonRevenueDiscountTotal > 0) {
                            // Non-revenue discounts use the "-" prefix argument.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.shift_non_revenue_discounts),
                                centerValue = AmountFormatter.format(
                                    nonRevenueDiscountTotal,
                                    currencySymbol = customCurrencySymbol,
                                    prefix = "-"
                                ),
                                rightLabel = (nonRevenueDiscountCount ?: 0).toString()
                            )
                        }
                        
                        // 13. Non-Revenue Adjustments - 有值才打
                        if (nonRevenueAdjustmentTotal != null && nonRevenueAdjustmentTotal > 0) {
                            // Non-revenue adjustments are also shown as a deduction, using the "-"
                            // prefix argument.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.shift_non_revenue_adjustments),
                                centerValue = AmountFormatter.format(
                                    nonRevenueAdjustmentTotal,
                                    currencySymbol = customCurrencySymbol,
                                    prefix = "-"
                                ),
                                rightLabel = (nonRevenueAdjustmentCount ?: 0).toString()
                            )
                        }
                        // 14. Tax - 有值才打
                        if (payable_tax != null && payable_tax > 0) {
                            // The tax row uses payable_tax with taxesCount.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.new_fee_tax),
                                centerValue = AmountFormatter.format(payable_tax, currencySymbol = customCurrencySymbol),
                                rightLabel = (taxesCount ?: 0).toString()
                            )
                        }
                        // 15. Commission Fee - 有值才打
                        if (commission_fee_amount != null && commission_fee_amount > 0) {
                            // The commission fee row takes its count from creditCardFeeCount.
                            dataModelList.addThreeColumnRow(
                                leftLabel = StringResources.getString(R.string.print_commission_fee),
                                centerValue = AmountFormatter.format(commission_fee_amount, currencySymbol = customCurrencySymbol),
                                rightLabel = (creditCardFeeCount ?: 0).toString()
                            )
                        }
                        // 16. Tips - 有值才打
                        detail.shift_info.tips?.let { tipsInfo ->
                            tipsInfo.tips_total?.let { tipsTotal ->
                                if (tipsTotal > 0) {
                                    // Tips come from detail.shift_info.tips, not from the summary,
                                    // and print only when both the tips object and tips_total are
                                    // non-null and tips_total is above zero.
                                    dataModelList.addThreeColumnRow(
                                        leftLabel = StringResources.getString(R.string.new_print_tips),
                                        centerValue = AmountFormatter.format(tipsInfo.tips_total ?: 0, currencySymbol = customCurrencySymbol),
                                        rightLabel = (tipsInfo.tipsCount ?: 0).toString()
                                    )
                                }
                            }
                        }

                        // Gross receipts always close this section as a two-column row built from
                        // netSales, whatever rows were skipped above.
                        dataModelList.addTwoColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_gross_receipts),
                            rightValue = AmountFormatter.format(
                                netSales,
                                currencySymbol = customCurrencySymbol
                            )
                        )

                        // The spacer and divider stay inside the summary let, so a null summary
                        // adds neither.
                        dataModelList.addSpacerLines()

                        // 虚线
                        dataModelList.addDividerLine()
                    }
                }
            }



            // Payment breakdown prints whenever the payAmountInfo list is non-null, even when it
            // is empty; an empty list gives the header, no channel rows and the two total rows.
            if (typeList.contains("print_payment_breakdown")) {
                detail.shift_info.payAmountInfo?.let { payAmountInfoList ->
                    // Payment Summary H1表头 - 有值才打
                    dataModelList.addTextLine(
                        text = StringResources.getString(R.string.shift_payment_summary),
                        textGravity = "left",
                        bold = 1
                    )

                    // One row per payment channel in list order; a null channel name prints as
                    // empty and a null count as 0.
                    payAmountInfoList.forEach { payAmountInfo ->
                        dataModelList.addThreeColumnRow(
                            leftLabel = payAmountInfo.payChannel ?: "",
                            centerValue = AmountFormatter.formatDecimal(payAmountInfo.amount),
                            rightLabel = (payAmountInfo.count ?: 0).toString()
                        )


                    }
                    // The totals come from a separate payTotalInfo that may be null; each field
                    // falls back to 0 and is printed as given, not summed from the channel rows.
                    val payTotalInfo = detail.shift_info.payTotalInfo
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.shift_total_credit),
                        centerValue = AmountFormatter.format(
                            payTotalInfo?.creditTotal ?: 0,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = (payTotalInfo?.creditCount ?: 0).toString()
                    )

                    // The all-transactions row reads transactionTotal and transactionCount from
                    // the same payTotalInfo, with the same 0 fallbacks.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.shift_total_all_transactions),
                        centerValue = AmountFormatter.format(
                            payTotalInfo?.transactionTotal ?: 0,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = (payTotalInfo?.transactionCount ?: 0).toString()
                    )

                    // The spacer and divider are added only inside the let, so a null payment list
                    // leaves no empty section behind.
                    dataModelList.addSpacerLines()

                    // 虚线
                    dataModelList.addDividerLine()
                }

            }


            // Tips breakdown prints only when the tips object is non-null; the same object drives
            // the tips row in the sales summary.
            if (typeList.contains("print_tips_breakdown")) {
                detail.shift_info.tips?.let { tipsInfo ->

                    // Tips Summary H1表头-如果有值才显示
                    dataModelList.addTextLine(
                        text = StringResources.getString(R.string.shift_tips_summary),
                        textGravity = "left",
                        bold = 1
                    )

                    // Cash and non-cash tip rows print even when their amounts are zero or null,
                    // which are shown as 0.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.tips_cash_tips),
                        centerValue = AmountFormatter.format(
                            tipsInfo.cash_tips ?: 0,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = (tipsInfo.cashTipsCount ?: 0).toString()
                    )


                    // Non-cash tips use nonCashTipsCount, with 0 when null.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.tips_non_cash_tips),
                        centerValue = AmountFormatter.format(
                            tipsInfo.non_cash_tips ?: 0,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = (tipsInfo.nonCashTipsCount ?: 0).toString()
                    )


                    // 有值才打
                    if ((tipsInfo.gratuity ?: 0) > 0) {
                        // Gratuity is the only row in this section that is skipped when its amount
                        // is zero or null.
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.new_print_gratuity_amount),
                            centerValue = AmountFormatter.format(
                                tipsInfo.gratuity ?: 0,
                                currencySymbol = customCurrencySymbol
                            ),
                            rightLabel = (tipsInfo.gratuityCount ?: 0).toString()
                        )
                    }

                    // Total tips is printed from tips_total as given, not added up from the rows
                    // above; a null total prints as 0.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.tips_total_tips),
                        centerValue = AmountFormatter.format(
                            tipsInfo.tips_total ?: 0,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = (tipsInfo.tipsCount ?: 0).toString()
                    )

                    // The spacer and divider belong to the tips section and are skipped together
                    // with it.
                    dataModelList.addSpacerLines()

                    // 虚线
                    dataModelList.addDividerLine()
                }
            }

            // The cash drawer section prints when cashDrawerSummary is non-null; its amounts are
            // passed to the formatter with no null fallback.
            if (typeList.contains("print_cash_management")) {
                detail.shift_info.cashDrawerSummary?.let { cashDrawerSummary ->
                    // Cash Management H1表头
                    dataModelList.addTextLine(
                        text = StringResources.getString(R.string.shift_cash_drawer),
                        textGravity = "left",
                        bold = 1
                    )

                    // Start cash is a two-column row with no count.
                    dataModelList.addTwoColumnRow(
                        leftLabel = StringResources.getString(R.string.print_start_cash),
                        rightValue = AmountFormatter.format(
                            cashDrawerSummary.startCash,
                            currencySymbol = customCurrencySymbol
                        )
                    )


                    // Cash transactions show orderIncome with checkoutCashCount as the count.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.shift_cash_transactions),
                        centerValue = AmountFormatter.format(
                            cashDrawerSummary.orderIncome,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = (cashDrawerSummary.checkoutCashCount ?: 0).toString()
                    )


                    // Cash refunds are shown as a deduction using the "-" prefix argument.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.shift_cash_refunds),
                        centerValue = AmountFormatter.format(
                            cashDrawerSummary.refundAmount,
                            currencySymbol = customCurrencySymbol,
                            prefix = "-"
                        ),
                        rightLabel = (cashDrawerSummary.refundAmountCount ?: 0).toString()
                    )


                    // Pay in has no count, so an empty right label keeps the three-column layout.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.print_pay_in),
                        centerValue = AmountFormatter.format(
                            cashDrawerSummary.payIn,
                            currencySymbol = customCurrencySymbol
                        ),
                        rightLabel = ""
                    )

                    // Pay out is a deduction with an empty count column.
                    dataModelList.addThreeColumnRow(
                        leftLabel = StringResources.getString(R.string.print_pay_out),
                        centerValue = AmountFormatter.format(
                            cashDrawerSummary.payOut,
                            currencySymbol = customCurrencySymbol,
                            prefix = "-"
                        ),
                        rightLabel = ""
                    )

                    // Expected cash is printed as supplied, not worked out from the rows above.
                    dataModelList.addTwoColumnRow(
                        leftLabel = StringResources.getString(R.string.print_expected_cash),
                        rightValue = AmountFormatter.format(
                            cashDrawerSummary.expectedCash,
                            currencySymbol = customCurrencySymbol
                        )
                    )

                    // 如果关班了，再展示实际的。
                    if (detail.shift_info.is_end) {

                        // Actual end cash, over and short only exist for an ended shift.
                        dataModelList.addTwoColumnRow(
                            leftLabel = StringResources.getString(R.string.print_actual_end_cash),
                            rightValue = AmountFormatter.format(
                                cashDrawerSummary.actualEndCash,
                                currencySymbol = customCurrencySymbol
                            )
                        )

                        // 如果over有值，打印出来
                        if (cashDrawerSummary.overCash != 0L) {
                            // Over and short each print when not exactly zero, so a negative value
                            // prints as well, and both rows can appear together.
                            dataModelList.addTwoColumnRow(
                                leftLabel = StringResources.getString(R.string.print_over),
                                rightValue = AmountFormatter.format(
                                    cashDrawerSummary.overCash,
                                    currencySymbol = customCurrencySymbol
                                )
                            )
                        }
                        // 如果short有值，打印出来
                        if (cashDrawerSummary.shortCash != 0L) {
                            // Short uses the same rule as over: it prints whenever shortCash is
                            // not exactly zero.
                            dataModelList.addTwoColumnRow(
                                leftLabel = StringResources.getString(R.string.print_short),
                                rightValue = AmountFormatter.format(
                                    cashDrawerSummary.shortCash,
                                    currencySymbol = customCurrencySymbol
                                )
                            )
                        }
                    }
                    // These closing lines are added whether or not the shift has ended.
                    dataModelList.addSpacerLines()

                    // 虚线
                    dataModelList.addDividerLine()
                }
            }


            // The gift card section depends on isNotEmpty from the model package; its Boolean
            // result passes into also and is read as it.
            if (typeList.contains("print_gift_card_breakdown")) {
                isNotEmpty(detail.shift_info.gift_card_summary).also {
                    if (it) {
                        // Fields are still read with safe calls and 0 fallbacks, so a null field
                        // in a summary judged not empty prints as 0.
                        val giftCardSummary = detail.shift_info.gift_card_summary

                        // The header is added only after the emptiness check, so an empty summary
                        // leaves no trace.
                        dataModelList.addTextLine(
                            text = StringResources.getString(R.string.gift_card_report),
                            textGravity = "left",
                            bold = 1
                        )

                        // Sales pair sales_total with card_sold as the count.
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.gift_card_sales),
                            centerValue = AmountFormatter.format(
                                giftCardSummary?.sales_total ?: 0,
                                currencySymbol = customCurrencySymbol
                            ),
                            rightLabel = (giftCardSummary?.card_sold ?: 0).toString()
                        )

                        // Reloads use reload_total and reload_count, with 0 when either is null.
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.gift_card_gift_card_reload),
                            centerValue = AmountFormatter.format(
                                giftCardSummary?.reload_total ?: 0,
                                currencySymbol = customCurrencySymbol
                            ),
                            rightLabel = (giftCardSummary?.reload_count ?: 0).toString()
                        )
                        // Redemptions use redemption_total and redemption_count.
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_gift_card_redemptions),
                            centerValue = AmountFormatter.format(
                                giftCardSummary?.redemption_total ?: 0,
                                currencySymbol = customCurrencySymbol
                            ),
                            rightLabel = (giftCardSummary?.redemption_count ?: 0).toString()
                        )

                        // Refunds use refund_total and refund_count.
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_gift_card_refunds),
                            centerValue = AmountFormatter.format(
                                giftCardSummary?.refund_total ?: 0,
                                currencySymbol = customCurrencySymbol
                            ),
                            rightLabel = (giftCardSummary?.refund_count ?: 0).toString()
                        )

                        // The spacer and divider are added only when the summary passed the
                        // emptiness check.
                        dataModelList.addSpacerLines()

                        // 虚线
                        dataModelList.addDividerLine()
                    }

                }
            }
            // Special Cases H1表头 - 如果有值就显示
            if (typeList.contains("print_special_case")) {
                // operationSummary may be null, so every read below uses a safe call and treats a
                // missing count as absent.
                val operationSummary = detail.shift_info.operationSummary
                // True when any of the nine counts is above zero. Each row below checks one of
                // these same counts, so the header, the rows and the closing lines appear
                // together. Example: cancelOrderCount 2 with the rest 0 or null gives the header,
                // one Cancel Orders row, a spacer and a divider; all zero gives nothing.
                val hasSpecialCase = (operationSummary?.cancelOrderCount ?: 0) > 0 || 
                    (operationSummary?.cancelProductCount ?: 0) > 0 || 
                    (operationSummary?.discountCount ?: 0) > 0 || 
                    (operationSummary?.feeExemptionCount ?: 0) > 0 || 
                    (operationSummary?.orderReassignmentCount ?: 0) > 0 || 
                    (operationSummary?.refundCount ?: 0) > 0 || 
                    (operationSummary?.taxExemptionCount ?: 0) > 0 || 
                    (operationSummary?.temporaryChargeCount ?: 0) > 0 || 
                    (operationSummary?.voucherCount ?: 0) > 0
                
                // The header is skipped when no count is positive, which keeps an empty section
                // off the paper.
                if (hasSpecialCase) {
                    dataModelList.addTextLine(
                        text = StringResources.getString(R.string.shift_special_case),
                        textGravity = "left",
                        bold = 1
                    )
                }

                // 26. Cancel Orders - 有值才打印
                operationSummary?.cancelOrderCount?.let {
                    // Each special-case row shows its count in the right column and its total
                    // through formatDecimal, so no currency symbol; a missing total is formatted
                    // as 0.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_cancel_orders),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.cancelOrderTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 27. Cancel Products - 有值才打印
                operationSummary?.cancelProductCount?.let {
                    // Cancelled products read cancelProductCount and cancelProductTotal from
                    // operationSummary.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_cancel_products),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.cancelProductTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 28. Discounts - 有值才打印
                operationSummary?.discountCount?.let {
                    // These discount figures come from operationSummary and are separate from the
                    // discount fields in the sales summary.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_discounts),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.discountTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 29. Fee Exemptions - 有值才打印
                operationSummary?.feeExemptionCount?.let {
                    // Fee exemptions read feeExemptionCount and feeExemptionTotal.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_fee_exemptions),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.feeExemptionTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 30. Order Reassignment - 有值才打印
                operationSummary?.orderReassignmentCount?.let {
                    // Order reassignment reads orderReassignmentCount and orderReassignmentTotal.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_order_reassignment),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.orderReassignmentTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 31. Refunds - 有值才打印
                operationSummary?.refundCount?.let {
                    // Same label as the sales summary refund row, but this row reads the
                    // operationSummary refund count and total.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_refunds),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.refundTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 32. Tax Exemptions - 有值才打印
                operationSummary?.taxExemptionCount?.let {
                    // Tax exemptions read taxExemptionCount and taxExemptionTotal.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_tax_exemptions),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.taxExemptionTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 33. Temporary Charge - 有值才打印
                operationSummary?.temporaryChargeCount?.let {
                    // This temporary charge row reads operationSummary, while the sales summary
                    // row of that name reads the summary model.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_temporary_charge),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.temporaryChargeTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }

                // 34. Vouchers - 有值才打印
                operationSummary?.voucherCount?.let {
                    // Same label as the voucher row in the sales summary, but the values come from
                    // operationSummary.
                    if (it > 0) {
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_vouchers),
                            centerValue = AmountFormatter.formatDecimal(operationSummary?.voucherTotal ?: 0),
                            rightLabel = it.toString()
                        )
                    }
                }
                // The closing spacer and divider use the same flag as the header, so they appear
                // only when at least one row was added.
                if (hasSpecialCase) {
                    // Spacer and divider close the special-case section in the same way as the
                    // other sections.
                    dataModelList.addSpacerLines()

                    // 虚线
                    dataModelList.addDividerLine()
                }
            }

            // Credit Tips H1表头
            if (typeList.contains("credit_tip_audit")) {
                // This section reads detail.pax_checkout_infos, which sits on detail and not on
                // shift_info; a null or empty list skips the whole section, header included.
                detail.pax_checkout_infos?.also { paxCheckoutInfos ->
                    if (paxCheckoutInfos.isNotEmpty()) {
                        // CREDIT CARD RECORD H1表头
                        dataModelList.addTextLine(
                            text = StringResources.getString(R.string.credit_card_record),
                            textGravity = "left",
                            bold = 1
                        )

                        // A column caption row printed once above the per-checkout rows.
                        dataModelList.addThreeColumnRow(
                            leftLabel = StringResources.getString(R.string.shift_op_table_meal_number),
                            centerValue = StringResources.getString(R.string.tips_xiaofei),
                            rightLabel = StringResources.getString(R.string.subtotal)
                        )

                        // One row per checkout, in list order.
                        paxCheckoutInfos.forEach { paxCheckoutInfo ->
                            val checkoutInfo = StringBuilder()
                            // Blank counts as missing. Table "12" with meal "7" gives "12(#7)";
                            // table "12" alone gives "12"; no table with meal "7" gives "#7";
                            // neither gives an empty label.
                            if (!paxCheckoutInfo.table_num.isNullOrBlank()) {
                                // The table number starts the label, and any meal number is added
                                // after it in brackets.
                                checkoutInfo.append("${paxCheckoutInfo.table_num}")
                                if (!paxCheckoutInfo.meal_number.isNullOrBlank()) {
                                    checkoutInfo.append("(#${paxCheckoutInfo.meal_number})")
                                }
                            } else {
                                // Without a table number, the meal number alone forms the label,
                                // marked with "#".
                                if (!paxCheckoutInfo.meal_number.isNullOrBlank()) {
                                    checkoutInfo.append("#${paxCheckoutInfo.meal_number}")
                                }
                            }

                            // The tips prefix is "-" only when tips_amount is below zero, and
                            // empty for zero or positive; the right column shows the checkout
                            // total.
                            dataModelList.addThreeColumnRow(
                                leftLabel = checkoutInfo.toString(),
                                centerValue = AmountFormatter.format(
                                    paxCheckoutInfo.tips_amount,
                                    currencySymbol = customCurrencySymbol,
                                    prefix = if (paxCheckoutInfo.tips_amount >= 0) "" else "-"
                                ),
                                rightLabel = AmountFormatter.format(
                                    paxCheckoutInfo.total,
                                    currencySymbol = customCurrencySymbol
                                )
                            )
                        }

                        // The divider and summary row appear only when pax_checkout_summary on
                        // shift_info is non-null, even though the rows above come from detail.
                        detail.shift_info.pax_checkout_summary?.also { paxCheckoutSummary ->
                            // 虚线
                            dataModelList.addDividerLine()

                            // The left cell merges the total label with the total amount, and the
                            // tips and subtotal totals fill the two other columns.
                            dataModelList.addThreeColumnRow(
                                leftLabel = "${StringResources.getString(R.string.common_total)}: ${
                                    AmountFormatter.format(
                                        paxCheckoutSummary.total,
                                        currencySymbol = customCurrencySymbol
                                    )
                                }",
                                centerValue = AmountFormatter.format(
                                    paxCheckoutSummary.tips_total,
                                    currencySymbol = customCurrencySymbol
                                ),
                                rightLabel = AmountFormatter.format(
                                    paxCheckoutSummary.sub_total,
                                    currencySymbol = customCurrencySymbol
                                )
                            )

                        }
                        // The spacer and divider close the section only when at least one checkout
                        // row was printed.
                        dataModelList.addSpacerLines()
                        // 虚线
                        dataModelList.addDividerLine()
                    }
                }
            }

            // 左侧打印时间
            dataModelList.addTwoColumnRow(
                leftLabel = StringResources.getString(R.string.print_print_time),
                rightValue = DateFormatter.format(
                    System.currentTimeMillis(),
                    "MM-dd HH:mm"
                )
            )

            // Feed lines are added after the print-time row and before the cut, so the paper
            // advances past the last text row before cutting.
            dataModelList.addAll(
                PrinterJobDispatcher.feedLines(4)
            )
            // The cut command is always the last line in the list.
            dataModelList.add(
                PrintLine(
                    CommonPrintType.Cut
                )
            )
            // With a null printer the list is built and then dropped without being sent; the lock
            // is still released below.
            printerEntity?.let {
                // Printing happens while the device lock is still held and on the IO dispatcher.
                print(it, dataModelList)
            }
        } finally {
            // Runs on every exit, so an exception from string lookup, formatting or printing still
            // frees the device lock before it reaches the caller.
            useLock.unlock()
        }
    }
}
