/*
 * Turns a report data model into an ordered list of PrintLine rows and sends that list to one
 * printer as a single job. printReport runs on the default dispatcher and holds a lock keyed by
 * the printer's sn from first row to send. It appends a header, then calls one private section
 * builder per requested report type in a fixed order, then adds the print time, spacing and a cut
 * line. Every builder receives the same mutable models list and only appends to it, so the call
 * order in printReport is the order on paper. Amounts go through AmountFormatter with the caller's
 * currency symbol, and most section totals are read from the model rather than summed from the
 * printed rows.
 */
package app.printer.helper

import app.bluetooth.PrintTaskSender
import app.datacache.DataCacheUtil
import app.ext.isTrue
import app.payment.PayChannelFormatter
import app.util.AmountFormatter
import app.util.DateFormatter
import app.util.StringResources
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.template.NewReportTypes
import com.fensaren.data.report.model.AmountQuantityReportModel
import com.fensaren.data.report.model.CashDrawerReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummaryV2Model
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.data.report.model.ReportV3CommonSummaryModel
import com.fensaren.data.report.model.ReportV3PrintListItemModel
import com.fensaren.data.report.model.ReportV3SalesOverviewModel
import com.fensaren.data.report.model.ReportV3TipsReportModel
import com.fensaren.data.report.model.TaxReportModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import print.template.PrintLine
import print.template.PrinterJobDispatcher
import kotlin.math.abs

object NewReportPrintTemplateV3ByBitmap {
    /**
     * Fetched once when the object is first used and shared by every call; only
     * sendModelsToPrinter uses it.
     */
    private val sharedSettings = PrintDispatcher.getInstance()

    /**
     * reportTypes is a gate only: each section prints when its NewReportTypes name is in the list
     * and its sub-model is non-null. Sections always come out in the order written here, whatever
     * the order of reportTypes, and a type listed twice still prints once. With an empty
     * reportTypes the output is just the header, blank lines, the print time and the cut.
     */
    suspend fun printReport(
        printerEntity: PrinterEntity,
        shopName: String,
        startTime: Long,
        endTime: Long,
        reportData: ReportPrintDataV3Model,
        reportTypes: List<String>,
        customCurrencySymbol: String,
    ) = withContext(Dispatchers.Default) {
        val sn = printerEntity.sn
        // The lock is looked up by serial number, so jobs for the same printer that use it wait
        // for each other, while jobs for different printers do not.
        val printLock = PrintTaskSender.getLock(sn)

        // Both bounds are cut to day precision, so two timestamps on the same calendar day give
        // equal strings.
        val startDateStr = DateFormatter.format(startTime, "yyyy-MM-dd")
        val endDateStr = DateFormatter.format(endTime, "yyyy-MM-dd")

        try {
            // Taken inside the try so that the finally block always pairs it with unlock,
            // including when building a section or sending throws.
            printLock.lock()

            // Collects every row in print order; the helpers below append to this same list and
            // nothing is sent until it is complete.
            val models = mutableListOf<PrintLine>()

            // Header
            models.add(PrintLine(text = shopName, textSize = 1, align = "center", isBold = true))
            // Equal day strings print one date; a range across days prints as "start - end".
            val timeStr = if (endDateStr != startDateStr) "$startDateStr - $endDateStr" else startDateStr
            models.add(PrintLine(text = timeStr, textSize = 1, align = "center"))

            // First blank line
            models.addAll(PrinterJobDispatcher.blankLines(1))

            // Section title for self-operated orders
            if (reportTypes.isNotEmpty()) {
                val resources = StringResources
                val dividerText = resources.getString(R.string.print_store_orders)
                // The divider text is padded to the printer's print_width so it spans that paper
                // width.
                val formattedText = PrinterHelper.buildCenteredDivider(dividerText, printerEntity.print_width)
                models.add(PrintLine(text = formattedText, textSize = 1, align = "center"))

                models.addAll(PrinterJobDispatcher.blankLines(1))
            }

            // If the store-order sub-report is null, every section in this block is skipped, even
            // the requested ones.
            reportData.self_operated_order_report?.let {
                // Sales overview
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_summary.name)) {
                    it.sales_overview?.let { salesOverview ->
                        printSalesOverview(models, printerEntity, salesOverview, customCurrencySymbol)
                    }

                    // Fee summary
                    it.completed_order_summary_v2?.let { feeSum ->
                        val title = StringResources.getString(R.string.print_fee_summary)
                        // The title is passed in because printOrderSummary is public and does not
                        // choose its own heading.
                        printOrderSummary(models, title, printerEntity, feeSum, customCurrencySymbol)
                    }
                }

                // The order-type breakdown prints totals per order type with a quantity column.
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_type.name)) {
                    it.order_type_summary?.let { ots ->
                        printOrderType(models, printerEntity, ots, customCurrencySymbol)
                    }
                }

                // Order source summary
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_source.name)) {
                    it.order_source_summary?.let { oss ->
                        printOrderChannel(models, printerEntity, oss, customCurrencySymbol)
                    }
                }

                // Tips print after order sources and before tax whenever tips_report is present
                // and requested.
                if (reportTypes.contains(NewReportTypes.tips_report.name)) {
                    it.tips_report?.let { tipsSum ->
                        printTips(models, printerEntity, tipsSum, customCurrencySymbol)
                    }
                }

                // Tax summary
                if (reportTypes.contains(NewReportTypes.self_operated_order_tax_report.name)) {
                    it.tax_report?.let { taxSum ->
                        printTaxReport(models, printerEntity, taxSum, customCurrencySymbol)
                    }
                }

                // Payment methods and card types are separate report types and can be requested
                // independently.
                if (reportTypes.contains(NewReportTypes.checkout_payment_method.name)) {
                    it.payment_method_report?.let { payment_method_report ->
                        printPaymentMethod(models, printerEntity, payment_method_report, customCurrencySymbol)
                    }
                }

                if (reportTypes.contains(NewReportTypes.checkout_payment_card.name)) {
                    it.payment_card_report?.let { payment_card_report ->
                        printCardTypes(models, printerEntity, payment_card_report, customCurrencySymbol)
                    }
                }

                // Waiter and cashier sections share the same list model and layout and differ only
                // in their titles and column headers.
                if (reportTypes.contains(NewReportTypes.staff_management_with_waiter.name)) {
                    it.waiter_report?.let { waiter_report ->
                        printWaiterReport(models, printerEntity, waiter_report, customCurrencySymbol)
                    }
                }

                if (reportTypes.contains(NewReportTypes.staff_management_with_cashier.name)) {
                    it.cashier_report?.let { cashier_report ->
                        printCashier(models, printerEntity, cashier_report, customCurrencySymbol)
                    }
                }

                if (reportTypes.contains(NewReportTypes.cash_drawer_report.name)) {
                    it.cash_drawer_report?.let { cash_drawer_report ->
                        printCashDrawer(models, printerEntity, cash_drawer_report, customCurrencySymbol)
                    }
                }

                // Special case
                if (reportTypes.contains(NewReportTypes.self_operated_order_special_case.name)) {
                    it.special_case_report?.let { special_case_report ->
                        printSpecialCase(models, printerEntity, special_case_report, customCurrencySymbol)
                    }
                }

                // Category
                if (reportTypes.contains(NewReportTypes.self_operated_order_category_sale_report.name)) {
                    it.category_report?.let { category_report ->
                        printCategoryReport(models, printerEntity, category_report, customCurrencySymbol)
                    }
                }

                // Product
                if (reportTypes.contains(NewReportTypes.self_operated_order_product_sale_report.name)) {
                    it.product_report?.let { product_report ->
                        printProductReport(models, printerEntity, product_report, customCurrencySymbol)
                    }
                }

                // Extra Needing
                if (reportTypes.contains(NewReportTypes.self_operated_order_extra_needing_report.name)) {
                    it.extra_needing_report?.let { extra_needing_report ->
                        printExtraNeedingReport(models, printerEntity, extra_needing_report, customCurrencySymbol)
                    }
                }

                // Extra Option Summary
                if (reportTypes.contains(NewReportTypes.self_operated_order_extra_option_report.name)) {
                    it.extra_option_report?.let { extra_option_report ->
                        printExtraOptionsReport(models, printerEntity, extra_option_report)
                    }
                }
            }

            // Third-party output is independent of the store-order block and prints after it.
            reportData.third_party_order_report?.let { thirdPartyReport ->
                // Platform summary
                if (reportTypes.contains(NewReportTypes.completed_3rd_orders_summary.name)) {
                    thirdPartyReport.platform_summary?.let { pls ->
                        if (pls.isNotEmpty()) {
                            val resources = StringResources
                            val dividerText = resources.getString(R.string.print_third_party_orders)
                            val formattedText = PrinterHelper.buildCenteredDivider(dividerText, printerEntity.print_width)
                            models.addText(formattedText, "center", textSize = 1)

                            models.addBlankLine()

                            printThirdPartyPlatforms(models, printerEntity, pls, customCurrencySymbol)
                        }
                    }
                }
            }

            // Last blank line
            models.addBlankLine()

            val resources = StringResources
            // The print time is the clock at build time, not the report range, and its format
            // carries month, day and minutes without a year.
            models.addTwoColumns(
                resources.getString(R.string.print_print_time),
                right = DateFormatter.format(System.currentTimeMillis(), "MM-dd HH:mm")
            )

            // More blank lines before cut
            models.addAll(PrinterJobDispatcher.blankLines(4))

            // The cut must be the final row so that the whole report leaves the printer before the
            // paper is cut.
            models.add(PrintLine(type = CommonPrintType.Cut))

            // Sending happens while the lock is still held, so a second job for the same sn cannot
            // start until this call returns or throws.
            sendModelsToPrinter(printerEntity, models)
        } finally {
            printLock.unlock()
        }
    }

    /**
     * Maps the five known cash-drawer note keys to localized text; any other value, including an
     * empty string, is returned unchanged.
     */
    private fun localizeNote(raw: String): String {
        val resources = StringResources
        return when(raw) {
            "others" -> resources.getString(R.string.print_other)
            "cash_withdrawal" -> resources.getString(R.string.print_cash_withdrawal)
            "buy_inventory" -> resources.getString(R.string.print_buy_inventory)
            "add_change" -> resources.getString(R.string.print_notes_add_change)
            "routine_deposit" -> resources.getString(R.string.print_routine_deposit)
            else -> raw
        }
    }

    /**
     * Each row is added only when its field is non-null, so a zero value still prints while a
     * missing one is left out. Tax and refunds carry a "-" prefix as deductions. This section ends
     * with a blank row and has no divider or total.
     */
    private fun printSalesOverview(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        salesOverview: ReportV3SalesOverviewModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_sales_summary), "left")

        salesOverview.paid_orders_quantity?.let { quantity ->
            models.addTwoColumns(resources.getString(R.string.print_paid_orders_qty), right = quantity.toString())
        }

        salesOverview.total_paid?.let { amount ->
            models.addTwoColumns(resources.getString(R.string.print_total_paid), right = AmountFormatter.formatAmount(amount, customCurrencySymbol = cur))
        }

        // Prefixed with "-" because the tax is shown as a deduction from the total paid.
        salesOverview.payable_tax_total?.let { amount ->
            models.addTwoColumns(resources.getString(R.string.new_print_tax),
                right = AmountFormatter.formatAmount(amount, customCurrencySymbol = cur, prefixSign = "-"))
        }

        salesOverview.total_refund?.let { amount ->
            models.addTwoColumns(resources.getString(R.string.print_total_refunded),
                right = AmountFormatter.formatAmount(amount, customCurrencySymbol = cur, prefixSign = "-"))
        }

        salesOverview.actual_sales?.let { amount ->
            models.addTwoColumns(resources.getString(R.string.print_actual_sales), right = AmountFormatter.formatAmount(amount, customCurrencySymbol = cur))
        }

        salesOverview.refunded_orders_quantity?.let { quantity ->
            models.addTwoColumns(resources.getString(R.string.print_refunded_orders_qty), right = quantity.toString())
        }

        salesOverview.tips_total?.let { amount ->
            models.addTwoColumns(resources.getString(R.string.new_print_tips), right = AmountFormatter.formatAmount(amount, customCurrencySymbol = cur))
        }

        // Add blank line for spacing
        models.addAll(PrinterJobDispatcher.blankLines(1))
    }

    /**
     * The rows follow a fixed order: base amounts, then deductions with a "-" prefix, then added
     * fees, tax, tips, rounding, then totals. Optional rows print only when their value is above
     * zero, so null, zero and negative values are all hidden. Product amount, extra needing,
     * discount, temporary charge, tax, rounding and the four totals always print, with a null
     * treated as zero. A short dashed line then separates the money rows from the two order
     * counts.
     */
    fun printOrderSummary(
        models: MutableList<PrintLine>,
        title: String,
        printerEntity: PrinterEntity,
        report: InStoreCompletedOrderSummaryV2Model,
        customCurrencySymbol: String
    ) {
        models.addText(title, "left")

        val resources = StringResources
        models.addTwoColumns(resources.getString(R.string.new_fee_product_amount), right = AmountFormatter.formatAmount(report.product_total_pre_tax ?: 0L, customCurrencySymbol = customCurrencySymbol))

        models.addTwoColumns(resources.getString(R.string.new_fee_extra_needing), right = AmountFormatter.formatAmount(report.extra_needing_total_pre_tax ?: 0L, customCurrencySymbol = customCurrencySymbol))

        // A null becomes 0 before the comparison, so a null or zero special discount hides the
        // row.
        if ((report.special_discount ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_fee_dish_discount), right = AmountFormatter.formatAmount(report.special_discount ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))
        }

        if ((report.vat_exempt_sales ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_fee_vat_exempt_sales), right = AmountFormatter.formatAmount(report.vat_exempt_sales ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))
        }

        // Discount always prints, even at zero, unlike the conditional deductions around it.
        models.addTwoColumns(resources.getString(R.string.new_fee_discount), right = AmountFormatter.formatAmount(report.discount ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))

        if ((report.coupon ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.voucher_total), right = AmountFormatter.formatAmount(report.coupon ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))
        }

        if ((report.service_fee ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_print_service_fee), right = AmountFormatter.formatAmount(report.service_fee ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        if ((report.additional_costs ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_fee_additional_charge), right = AmountFormatter.formatAmount(report.additional_costs ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        // Temporary charge always prints, with a null shown as a zero amount.
        models.addTwoColumns(resources.getString(R.string.print_temporary_charge), right = AmountFormatter.formatAmount(report.temporary_charge ?: 0L, customCurrencySymbol = customCurrencySymbol))

        if ((report.package_fee ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.common_packing_fee), right = AmountFormatter.formatAmount(report.package_fee ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        if ((report.delivery_fee ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.print_delivery_fee), right = AmountFormatter.formatAmount(report.delivery_fee ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        // Tax always prints and, unlike total_tax below, is not given a sign prefix.
        models.addTwoColumns(resources.getString(R.string.new_fee_tax), right = AmountFormatter.formatAmount(report.tax ?: 0L, customCurrencySymbol = customCurrencySymbol))

        if ((report.online_tips_amount ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.print_online_tips), right = AmountFormatter.formatAmount(report.online_tips_amount ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        if ((report.gratuity ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_print_gratuity_amount), right = AmountFormatter.formatAmount(report.gratuity ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        if ((report.commission_fee ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.print_commission_fee), right = AmountFormatter.formatAmount(report.commission_fee ?: 0L, customCurrencySymbol = customCurrencySymbol))
        }

        // Negative rounding is printed with "+", positive with "-"
        val roundDown = report.round_down
        // Examples: round_down = -5 formats abs 5 with a "+" prefix; round_down = 3 formats 3 with
        // a "-" prefix. A null or zero value prints a bare "0" without the currency formatting.
        models.addTwoColumns(resources.getString(R.string.new_fee_rounding), right = if (roundDown != null && roundDown != 0L) {
            AmountFormatter.formatAmount(abs(roundDown), customCurrencySymbol = customCurrencySymbol, prefixSign = if (roundDown < 0) "+" else "-")
        } else {
            "0"
        })

        if ((report.cash_voucher ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_fee_cash_voucher), right = AmountFormatter.formatAmount(report.cash_voucher ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))
        }

        // The totals below always print; null fields are shown as zero amounts.
        models.addTwoColumns(resources.getString(R.string.print_total_paid), right = AmountFormatter.formatAmount(report.total_paid ?: 0L, customCurrencySymbol = customCurrencySymbol))

        models.addTwoColumns(resources.getString(R.string.print_total_refunded), right = AmountFormatter.formatAmount(report.total_refund ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))

        // The sign is rebuilt around the absolute value: total_tax = -120 formats 120 with a "-"
        // prefix, while 120 formats 120 with an empty prefix.
        models.addTwoColumns(resources.getString(R.string.common_total_tax), right = AmountFormatter.formatAmount(abs(report.total_tax ?: 0L), customCurrencySymbol = customCurrencySymbol, prefixSign = if ((report.total_tax ?: 0L) < 0) "-" else ""))

        models.addTwoColumns(resources.getString(R.string.print_actual_sales), right = AmountFormatter.formatAmount(report.actual_sales ?: 0L, customCurrencySymbol = customCurrencySymbol))


        // Add dashed divider line after actual sales (above quantities)
        models.add(PrintLine(text = "---------", textSize = 1, align = "center"))

        // Counts are printed as plain numbers without currency formatting; null shows as 0.
        models.addTwoColumns(resources.getString(R.string.print_paid_orders_qty), right = (report.paid_quantity ?: 0L).toString())

        models.addTwoColumns(resources.getString(R.string.print_refunded_orders_qty), right = (report.refunded_quantity ?: 0L).toString())

        // Add blank line for spacing
        models.addAll(PrinterJobDispatcher.blankLines(1))
    }

    /**
     * Builds a three-column table of order type, total sales and quantity, closed by a total row
     * from the model's own totals.
     */
    private fun printOrderType(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        ots: ReportV3CommonSummaryModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_order_type_rseport), "left")

        models.addThreeColumns(resources.getString(R.string.print_order_types), middle = resources.getString(R.string.print_total_sales), right = resources.getString(R.string.print_quantity))

        // Add dashed divider line after header
        models.add(PrintLine(text = "---------", textSize = 1, align = "center"))

        // Each row's name is mapped through OrderLabels.orderTypeLabel, and a null name is passed
        // as an empty string.
        ots.list?.forEach {
            models.addThreeColumns(
                OrderLabels.orderTypeLabel(it.name ?: ""),
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }

        // Add dashed divider line before the total
        if (ots.list?.isNotEmpty().isTrue()) {
            models.add(PrintLine(text = "---------", textSize = 1, align = "center"))
        }

        // The total comes from total_amount and total_quantity on the model, not from summing the
        // rows above.
        models.addThreeColumns(
            resources.getString(R.string.common_total),
            middle = AmountFormatter.formatAmount(ots.total_amount ?: 0L, customCurrencySymbol = cur),
            right = (ots.total_quantity ?: 0L).toString()
        )

        // Add blank line for spacing
        models.addAll(PrinterJobDispatcher.blankLines(1))
    }

    /**
     * Same layout as printOrderType, but names go through OrderLabels.channelLabel and dividers
     * use addDivider instead of the dashed literal.
     */
    private fun printOrderChannel(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        oss: ReportV3CommonSummaryModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_order_channel_report), "left", textSize = 1)
        models.addThreeColumns(resources.getString(R.string.print_order_channel), middle = resources.getString(R.string.print_total_sales), right = resources.getString(R.string.print_quantity))

        // Add divider line after header
        models.addDivider()

        oss.list?.forEach {
            models.addThreeColumns(
                OrderLabels.channelLabel(it.name ?: ""),
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }

        // Add divider line before the total
        if (oss.list?.isNotEmpty().isTrue()) {
            models.addDivider()
        }

        models.addThreeColumns(
            resources.getString(R.string.common_total),
            middle = AmountFormatter.formatAmount(oss.total_amount ?: 0L, customCurrencySymbol = cur),
            right = (oss.total_quantity ?: 0L).toString()
        )

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * Cash and other tips always print. Online tips and gratuity print only when positive. The
     * total row reads tips_total and is not summed from the rows above.
     */
    private fun printTips(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        tips: ReportV3TipsReportModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.tips_tips_report), "left", textSize = 1)
        models.addTwoColumns(resources.getString(R.string.print_report_notes), right = resources.getString(R.string.print_price))

        // Add divider line after header
        models.addDivider()

        // Both rows print even at zero; a null is formatted as 0.
        models.addTwoColumns(resources.getString(R.string.tips_cash_tips), right = AmountFormatter.formatAmount(tips.cash_tips ?: 0L, customCurrencySymbol = cur))
        models.addTwoColumns(resources.getString(R.string.tips_other_tips), right = AmountFormatter.formatAmount(tips.non_cash ?: 0L, customCurrencySymbol = cur))

        // online_tips_total is converted with toLong() before both the comparison and the
        // formatting.
        tips.online_tips_total?.let { onlineTips ->
            if (onlineTips.toLong() > 0) {
                models.addTwoColumns(resources.getString(R.string.print_online_tips), right = AmountFormatter.formatAmount(onlineTips.toLong(), customCurrencySymbol = cur))
            }
        }
        tips.gratuity?.let {
            if (it.toLong() > 0) {
                models.addTwoColumns(resources.getString(R.string.new_print_gratuity_amount), right = AmountFormatter.formatAmount(it.toLong(), customCurrencySymbol = cur))
            }
        }

        // Add divider line before the total
        models.addDivider()

        // Printed after the second divider, which is added whatever the rows contain.
        models.addTwoColumns(resources.getString(R.string.tips_total_tips), right = AmountFormatter.formatAmount(tips.tips_total ?: 0L, customCurrencySymbol = cur))

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * Lists each payable tax whose amount is above zero, then the refund-order tax as a deduction,
     * then the model's amount as the total.
     */
    fun printTaxReport(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        report: TaxReportModel,
        customCurrencySymbol: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_tax), "left", textSize = 1)
        // The header has three columns with an empty third, while the tax rows below use two
        // columns.
        models.addThreeColumns(
            resources.getString(R.string.common_tax),
            middle = resources.getString(R.string.print_price),
            right = ""
        )

        // Add divider line after header
        models.addDivider()

        // Each row is labelled with nameWithRate; a tax with a null, zero or negative amount is
        // not printed.
        report.payable_taxes?.forEach {
            if ((it.amount ?: 0) > 0) {
                models.addTwoColumns(it.nameWithRate, right = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol))
            }
        }

        // Shown with a "-" prefix and only when above zero.
        if ((report.refund_order_tax ?: 0) > 0) {
            models.addTwoColumns(resources.getString(R.string.new_fee_tax_from_refund_order), right = AmountFormatter.formatAmount(report.refund_order_tax ?: 0L, customCurrencySymbol = customCurrencySymbol, prefixSign = "-"))
        }

        // Add divider line before the total
        models.addDivider()

        // The total is report.amount and is not recomputed from the printed rows.
        models.addTwoColumns(resources.getString(R.string.common_total), right = AmountFormatter.formatAmount(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol))

        models.addBlankLine()
    }

    /**
     * A category table with a header, a divider and one row per item; no total row follows.
     */
    fun printCategoryReport(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
        customCurrencySymbol: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_category_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.print_report_category),
            middle = resources.getString(R.string.print_price),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        // A null item name prints as an empty cell and a null amount as zero.
        report.items?.forEach {
            models.addThreeColumns(
                it.name ?: "",
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                right = it.quantity.toString()
            )
        }

        models.addBlankLine()
    }

    /**
     * Same three-column table as the category report, followed by a divider and a total taken from
     * report.amount and report.quantity.
     */
    fun printExtraNeedingReport(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
        customCurrencySymbol: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_extra_needing_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.print_extra_needing),
            middle = resources.getString(R.string.print_price),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        // list of extra needings
        report.items?.forEach {
            models.addThreeColumns(
                it.name ?: "",
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                right = it.quantity.toString()
            )
        }

        // Add divider line before the total
        models.addDivider()

        models.addThreeColumns(
            resources.getString(R.string.common_total),
            middle = AmountFormatter.formatAmount(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            right = report.quantity.toString()
        )

        models.addBlankLine()
    }

    /**
     * A quantity-only table: item names and counts in two columns, with a total count from
     * report.quantity.
     */
    fun printExtraOptionsReport(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.common_extra_options_report), "left", textSize = 1)
        models.addTwoColumns(
            resources.getString(R.string.common_extra_options),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        // list of extra options
        report.items?.forEach {
            models.addTwoColumns(it.name ?: "", right = it.quantity.toString())
        }

        // Add divider line before the total
        models.addDivider()

        models.addTwoColumns(StringResources.getString(R.string.common_total), right = report.quantity.toString())

        models.addBlankLine()
    }

    /**
     * Each product row is followed immediately by its sub_list rows in the same three-column
     * format, so sub-items appear nested under their parent. The total comes from report.amount
     * and report.quantity.
     */
    fun printProductReport(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
        customCurrencySymbol: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_product_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.print_product),
            middle = resources.getString(R.string.print_price),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        report.items?.forEach {
            models.addThreeColumns(
                it.name ?: "",
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                right = it.quantity.toString()
            )

            // A null sub_list adds nothing; sub-items are not counted into the total.
            it.sub_list?.forEach { subItem ->
                models.addThreeColumns(
                    subItem.name ?: "",
                    middle = AmountFormatter.formatAmount(subItem.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                    right = subItem.quantity.toString()
                )
            }
        }

        // Add divider line before the total
        models.addDivider()

        models.addThreeColumns(
            resources.getString(R.string.common_total),
            middle = AmountFormatter.formatAmount(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            right = report.quantity.toString()
        )

        models.addBlankLine()
    }

    /**
     * Item names are mapped through OrderLabels.operationLabel. The title string is reused as the
     * first column header, and no total row follows the items.
     */
    private fun printSpecialCase(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        special_case_report: ReportV3CommonListModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_report_special_case), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.print_report_special_case),
            middle = resources.getString(R.string.print_price),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        special_case_report.items?.forEach {
            models.addThreeColumns(
                OrderLabels.operationLabel(it.name ?: ""),
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }
        models.addBlankLine()
    }

    /**
     * Passes the complete list to the shared dispatcher in one call; printReport calls this only
     * after the cut line has been added.
     */
    fun sendModelsToPrinter(printerEntity: PrinterEntity, models: MutableList<PrintLine>) {
        sharedSettings.printInBatches(printerEntity, models)
    }

    /**
     * Prints one row per platform under a header and divider, without a divider before the end and
     * without a total row.
     */
    private fun printThirdPartyPlatforms(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        platformList: List<ReportV3PrintListItemModel>,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_order_summary), "left", textSize = 1)

        models.addThreeColumns(resources.getString(R.string.print_platform), middle = resources.getString(R.string.print_price), right = resources.getString(R.string.print_quantity))

        // Add divider line after header
        models.addDivider()

        platformList.forEach {
            // The display name comes from the first supported platform in the cached delivery
            // setting whose platform equals the item name. If there is no setting, no match, or a
            // null platform_name, the raw item name is used, and an empty string if that is null
            // too.
            val platformName = DataCacheUtil.getDeliverySetting()?.support_platform?.firstOrNull { p ->
                it.name == p.platform
            }?.platform_name ?: it.name ?: ""

            models.addThreeColumns(
                platformName,
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * A three-column table of waiter, total sales and quantity, closed by the model's total_amount
     * and total_quantity.
     */
    private fun printWaiterReport(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        waiter_report: ReportV3CommonListModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_order_placed_by_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.quickly_switch_pin_login_waiter),
            middle = resources.getString(R.string.print_total_sales),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        // Rows print in the order the model lists them; a null name shows as an empty cell.
        waiter_report.items?.forEach {
            models.addThreeColumns(
                it.name ?: "",
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }

        // Add divider line before the total
        if (waiter_report.items?.isNotEmpty().isTrue()) {
            models.addDivider()
        }

        models.addThreeColumns(StringResources.getString(R.string.common_total), middle = AmountFormatter.formatAmount(waiter_report.total_amount ?: 0L, customCurrencySymbol = cur), right = (waiter_report.total_quantity ?: 0L).toString())

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * The same layout as the waiter report, with the cashier title and column header.
     */
    private fun printCashier(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        cashier_report: ReportV3CommonListModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_cashier_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.quickly_switch_pin_login_cashier),
            middle = resources.getString(R.string.print_total_sales),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        cashier_report.items?.forEach {
            models.addThreeColumns(
                it.name ?: "",
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }

        // Add divider line before the total
        if (cashier_report.items?.isNotEmpty().isTrue()) {
            models.addDivider()
        }

        models.addThreeColumns(StringResources.getString(R.string.common_total), middle = AmountFormatter.formatAmount(cashier_report.total_amount ?: 0L, customCurrencySymbol = cur), right = (cashier_report.total_quantity ?: 0L).toString())

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * The same list layout, with one row per card type and card names printed as given.
     */
    private fun printCardTypes(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        payment_card_report: ReportV3CommonListModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_card_types_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.print_card_types),
            middle = resources.getString(R.string.print_total_sales),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        payment_card_report.items?.forEach {
            models.addThreeColumns(
                it.name ?: "",
                middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                right = it.quantity.toString()
            )
        }

        // Add divider line before the total
        if (payment_card_report.items?.isNotEmpty().isTrue()) {
            models.addDivider()
        }

        models.addThreeColumns(StringResources.getString(R.string.common_total), middle = AmountFormatter.formatAmount(payment_card_report.total_amount ?: 0L, customCurrencySymbol = cur), right = (payment_card_report.total_quantity ?: 0L).toString())

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * Same layout as the card report, but names are passed through PayChannelFormatter.format.
     */
    private fun printPaymentMethod(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        payment_method_report: ReportV3CommonListModel,
        cur: String
    ) {
        val resources = StringResources
        models.addText(resources.getString(R.string.print_payment_method_report), "left", textSize = 1)
        models.addThreeColumns(
            resources.getString(R.string.new_print_payment_method),
            middle = resources.getString(R.string.print_total_sales),
            right = resources.getString(R.string.print_quantity)
        )

        // Add divider line after header
        models.addDivider()

        payment_method_report.items?.forEach {
            // Items with a null name are skipped entirely, while the total row still uses the
            // model's total_amount and total_quantity.
            it.name?.let { name ->
                models.addThreeColumns(
                    PayChannelFormatter.format(name),
                    middle = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur),
                    right = it.quantity.toString()
                )
            }
        }

        // Add divider line before the total
        if (payment_method_report.items?.isNotEmpty().isTrue()) {
            models.addDivider()
        }

        models.addThreeColumns(StringResources.getString(R.string.common_total), middle = AmountFormatter.formatAmount(payment_method_report.total_amount ?: 0L, customCurrencySymbol = cur), right = (payment_method_report.total_quantity ?: 0L).toString())

        // Add blank line for spacing
        models.addBlankLine()
    }

    /**
     * Prints a pay-in block and a pay-out block, each with a heading row, its positive entries and
     * its own total, separated by a divider.
     */
    private fun printCashDrawer(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        cash_drawer_report: CashDrawerReportModel,
        cur: String
    ) {
        val r = StringResources
        models.addText(r.getString(R.string.print_pay_in_pay_out), "left", textSize = 1)

        // Pay in
        models.addTwoColumns(r.getString(R.string.print_pay_in), right = "")
        // Only entries with an amount above zero print, and each note key is localized; a null
        // name becomes an empty string and prints as-is.
        cash_drawer_report.pay_in_list?.forEach {
            if ((it.amount ?: 0) > 0) {
                models.addTwoColumns(localizeNote(it.name.orEmpty()), right = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur))
            }
        }
        // The block total is pay_in_total from the model, so hidden zero or negative entries do
        // not change it.
        models.addTwoColumns(r.getString(R.string.common_total), right = AmountFormatter.formatAmount(cash_drawer_report.pay_in_total ?: 0L, customCurrencySymbol = cur))

        // Divider between pay in and pay out
        models.addDivider()

        // Pay out
        models.addTwoColumns(r.getString(R.string.print_pay_out), right = "")
        // Filtered the same way as the pay-in list: null, zero and negative amounts are left out.
        cash_drawer_report.pay_out_list?.forEach {
            if ((it.amount ?: 0) > 0) {
                models.addTwoColumns(localizeNote(it.name.orEmpty()), right = AmountFormatter.formatAmount(it.amount ?: 0L, customCurrencySymbol = cur))
            }
        }
        // Taken from pay_out_total on the model, not from the rows printed above.
        models.addTwoColumns(StringResources.getString(R.string.common_total), right = AmountFormatter.formatAmount(cash_drawer_report.pay_out_total ?: 0L, customCurrencySymbol = cur))

        models.addBlankLine()
    }
}
