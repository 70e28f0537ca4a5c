/*
 * Prints a sales report on one receipt printer by sending a sequence of PrinterHelper text, column
 * and dash-line calls, each addressed by the printer's sn, brand and mode. printReport is the
 * entry point. It switches to the IO dispatcher and takes a lock keyed by printerEntity.sn for the
 * whole run. It then prints a shop and date header and walks the self-operated and third-party
 * parts of ReportPrintDataV3Model, calling a section printer only when that section's
 * NewReportTypes name is in reportTypes and its data is non-null. It ends with a print-time footer
 * and prepareDevice. The table sections defined here share one layout: title, header row, dash
 * line, item rows, a dash line only when items exist, a total row and a blank line; other sections
 * go to ReportSectionPrinter and CashDrawerReportPrinter, and none of the section functions takes
 * the lock itself.
 */
package app.printer.helper

import app.bluetooth.PrintTaskSender
import app.datacache.DataCacheUtil
import com.fensaren.module_common.ext.isTrue
import app.payment.PayChannelFormatter
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import app.util.StringResources
import app.common.util.StringResUtils
import com.fensaren.data.printer.template.NewReportTypes
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.data.report.model.ReportV3CommonSummaryModel
import com.fensaren.data.report.model.ReportV3PrintListItemModel
import com.fensaren.data.report.model.ReportV3SalesOverviewModel
import com.fensaren.data.report.model.ReportV3TipsReportModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own: every function gets its printer, data and currency symbol through its
 * arguments, so the same object serves any number of printers; serialising output per printer is
 * left to the lock taken in printReport.
 */
object ReportPrintTemplate {

    /**
     * 支付类型报表
     */
    fun printCardTypes(
        printerEntity: PrinterEntity,
        cardTypesModel: ReportV3CommonListModel,
        currencySymbol: String
    ) {
        // Section title, printed with style 1 and left-aligned, the same settings every section
        // title in this object uses so the sections look alike on paper.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_card_types_report),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // The header row sets explicit weights 0.5 / 0.16 / 0.34, which add up to 1.0 of the line
        // width; the item and total rows below pass no weights and rely on printColumns' defaults
        // for their layout.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.print_card_types),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_total_sales),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line under the header, sized from printerEntity.print_width so it spans the paper
        // width configured for this printer.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // A null items list prints no rows at all; within a row a null name prints as an empty
        // left column and a null amount is formatted as 0 with the given currency symbol.
        cardTypesModel.items?.forEach {
            // One row per card type in list order; quantity goes in the narrow centre column and
            // the formatted amount on the right.
            PrinterHelper.printColumns(
                left = it.name ?: "",
                center = it.quantity.toString(),
                right = AmountFormatter.format(
                    amount = it.amount ?: 0L,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // The safe call makes the condition null when items is missing; only a list with at least
        // one entry draws this closing dash line, so an empty report shows the total right under
        // the header's dash line.
        if (cardTypesModel.items?.isNotEmpty().isTrue()) {
            PrinterHelper.printDashLine(
                printerSn = printerEntity.sn,
                printWidth = printerEntity.print_width,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode,
                printerEntity = printerEntity
            )
        }
        // The total row reads total_quantity and total_amount from the model rather than summing
        // the printed rows; a null quantity prints "0" and a null amount is formatted as 0.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.common_total),
            center = cardTypesModel.total_quantity?.toString() ?: "0",
            right = AmountFormatter.format(
                cardTypesModel.total_amount ?: 0L,
                symbol = currencySymbol
            ),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )

        // A single-space line leaves a blank gap before whatever section is printed next.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }


    /**
     * 收银员账单明细
     */
    fun printCashierSection(
        printerEntity: PrinterEntity,
        cashiersModel: ReportV3CommonListModel,
        currencySymbol: String
    ) {
        // Cashier section; same layout as the card-type section, with the cashier header label in
        // the left column.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_cashier_report),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Header columns use the same 0.5 / 0.16 / 0.34 weights as the other three-column sections
        // so their headers line up on the same receipt.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.quickly_switch_pin_login_cashier),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_total_sales),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // Each cashier entry becomes one row; a null name prints blank and a null amount prints as
        // 0.
        cashiersModel.items?.forEach {
            PrinterHelper.printColumns(
                left = it.name ?: "",
                center = it.quantity.toString(),
                right = AmountFormatter.format(
                    amount = it.amount ?: 0L,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Closing dash line only when at least one cashier row was printed; a null or empty list
        // skips it.
        if (cashiersModel.items?.isNotEmpty().isTrue()) {
            PrinterHelper.printDashLine(
                printerSn = printerEntity.sn,
                printWidth = printerEntity.print_width,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode,
                printerEntity = printerEntity
            )
        }
        // Totals come straight from the model's total fields, defaulting to "0" and an amount of 0
        // when absent.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.common_total),
            center = cashiersModel.total_quantity?.toString() ?: "0",
            right = AmountFormatter.format(
                cashiersModel.total_amount ?: 0L,
                symbol = currencySymbol
            ),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Blank line separating this section from the next.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }

    /**
     * 渠道报表
     */
    fun printOrderSourceSection(
        printerEntity: PrinterEntity,
        orderSourceModel: ReportV3CommonSummaryModel,
        currencySymbol: String
    ) {
        // Order-channel section; unlike the list-based sections it reads a
        // ReportV3CommonSummaryModel whose rows are in list, not items.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_order_channel_report),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Header with the channel label on the left and the shared column weights.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.print_order_channel),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_total_sales),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line between header and rows, at the printer's configured width.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // A null list prints no rows; each row's name is passed through OrderLabels.channelLabel,
        // with an empty string when the name is null, before printing.
        orderSourceModel.list?.forEach {
            // The first argument is positional and fills the left column, the same slot the other
            // sections fill with left = ...
            PrinterHelper.printColumns(
                OrderLabels.channelLabel(it.name ?: ""),
                center = it.quantity.toString(),
                right = AmountFormatter.format(
                    amount = it.amount ?: 0L,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Closing dash line only when list holds at least one entry.
        if (orderSourceModel.list?.isNotEmpty().isTrue()) {
            PrinterHelper.printDashLine(
                printerSn = printerEntity.sn,
                printWidth = printerEntity.print_width,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode,
                printerEntity = printerEntity
            )
        }
        // Channel totals are taken from total_quantity and total_amount on the summary model, not
        // from the rows above.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.common_total),
            center = orderSourceModel.total_quantity?.toString() ?: "0",
            right = AmountFormatter.format(
                orderSourceModel.total_amount ?: 0L,
                symbol = currencySymbol
            ),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Blank separator line at the end of the section.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }


    /**
     * 订单类型
     */
    fun printOrderTypesSection(
        printerEntity: PrinterEntity,
        orderTypeModel: ReportV3CommonSummaryModel,
        currencySymbol: String
    ) {
        // Order-type section; same shape as the channel section but with the order-type title and
        // labels.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_order_type_rseport),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Header row with the order-type label and the shared 0.5 / 0.16 / 0.34 weights.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.print_order_types),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_total_sales),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line under the header.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // Rows come from list; each raw name goes through OrderLabels.orderTypeLabel, with an
        // empty string when the name is null.
        orderTypeModel.list?.forEach {
            // Positional first argument fills the left column with the mapped label.
            PrinterHelper.printColumns(
                OrderLabels.orderTypeLabel(it.name ?: ""),
                center = it.quantity.toString(),
                right = AmountFormatter.format(
                    amount = it.amount ?: 0L,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Second dash line only when list is non-empty, so the total sits directly under the
        // header otherwise.
        if (orderTypeModel.list?.isNotEmpty().isTrue()) {
            PrinterHelper.printDashLine(
                printerSn = printerEntity.sn,
                printWidth = printerEntity.print_width,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode,
                printerEntity = printerEntity
            )
        }
        // Total row from the summary model's own totals, with "0" and 0 used when they are null.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.common_total),
            center = orderTypeModel.total_quantity?.toString() ?: "0",
            right = AmountFormatter.format(
                orderTypeModel.total_amount ?: 0L,
                symbol = currencySymbol
            ),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Blank line after the section.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }


    /**
     * 支付渠道
     */
    fun printPaymentMethodsSection(
        printerEntity: PrinterEntity,
        paymentMethodModel: ReportV3CommonListModel,
        currencySymbol: String
    ) {
        // Payment-method section, drawn from a ReportV3CommonListModel.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_payment_method_report),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Header row; the left label differs from the other sections, the weights do not.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.new_print_payment_method),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_total_sales),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line under the header.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // Unlike the other list sections, an entry whose name is null is skipped entirely instead
        // of printing with a blank label.
        paymentMethodModel.items?.forEach {
            // The non-null name is turned into the printed label by PayChannelFormatter.format;
            // quantity and amount follow the usual rules, with a null amount printed as 0.
            it.name?.let { name ->
                PrinterHelper.printColumns(
                    PayChannelFormatter.format(name),
                    center = it.quantity.toString(),
                    right = AmountFormatter.format(
                        amount = it.amount ?: 0L,
                        symbol = currencySymbol
                    ),
                    printerSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }
        }
        // The check is on the list size, not on rows printed: a list whose every entry has a null
        // name still gets this dash line though no rows appeared.
        if (paymentMethodModel.items?.isNotEmpty().isTrue()) {
            PrinterHelper.printDashLine(
                printerSn = printerEntity.sn,
                printWidth = printerEntity.print_width,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode,
                printerEntity = printerEntity
            )
        }
        // The total comes from total_quantity and total_amount, so it can include entries skipped
        // above for having no name.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.common_total),
            center = paymentMethodModel.total_quantity?.toString() ?: "0",
            right = AmountFormatter.format(
                paymentMethodModel.total_amount ?: 0L,
                symbol = currencySymbol
            ),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Blank separator line.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }

    /**
     * Runs the whole report on Dispatchers.IO and suspends the caller until every line has been
     * sent; the function returns Unit and reports nothing about which sections were printed.
     */
    suspend fun printReport(
        printerEntity: PrinterEntity,
        shopName: String,
        startTime: Long,
        endTime: Long,
        reportData: ReportPrintDataV3Model,
        reportTypes: List<String>,
        customCurrencySymbol: String
    ): Unit = withContext(Dispatchers.IO) {
        // The lock object is looked up by printerEntity.sn, so two printReport calls for the same
        // printer queue behind each other while different printers can print at the same time.
        val lock = PrintTaskSender.LockProvider.lockFor(printerEntity.sn)
        // Start and end are formatted to day precision only, so a range that starts and ends on
        // the same calendar day compares equal below and prints as one date.
        val startDateRaw = DateFormatter.format(startTime, "yyyy-MM-dd")
        val endDateRaw = DateFormatter.format(endTime, "yyyy-MM-dd")
        // Everything that writes to the printer sits inside this try so the finally block releases
        // the lock even if a section throws.
        try {
            // The lock is held from the shop name through prepareDevice, keeping this report's
            // lines contiguous on paper for any other work that uses the same lock.
            lock.lock()
            // Shop name as a centred title with style 1.
            PrinterHelper.printText(
                content = shopName,
                style = 1,
                align = "center",
                printerSn = printerEntity.sn,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode
            )
            // 时间
            val dateText = if (startDateRaw == endDateRaw) {
                startDateRaw
            } else {
                "$startDateRaw - $endDateRaw"
            }
            // Prints either the single day or "start - end" under the shop name; for example a
            // range beginning on one day and ending on the next prints both dates joined by " - ".
            PrinterHelper.printText(
                content = dateText,
                align = "center",
                printerSn = printerEntity.sn,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode
            )
            // Blank line between the header and the first section.
            PrinterHelper.printText(
                content = " ",
                printerSn = printerEntity.sn,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode
            )
            // The store-orders divider appears whenever any report type is requested, even when
            // self_operated_order_report turns out to be null or none of the requested types
            // belong to it.
            if(reportTypes.isNotEmpty()){
                // Builds one text line with the store-orders label centred inside filler
                // characters, its length derived from print_width so it fits the paper.
                val divider = PrinterHelper.buildCenteredDivider(
                    StringResources.resourceProvider.getString(R.string.print_store_orders),
                    printerEntity.print_width
                )
                PrinterHelper.printText(
                    content = divider,
                    style = 1,
                    align = "center",
                    printerSn = printerEntity.sn,
                    printerBrand = printerEntity.printer_brand,
                    printerMode = printerEntity.printer_mode
                )
                PrinterHelper.printText(
                    content = " ",
                    printerSn = printerEntity.sn,
                    printerBrand = printerEntity.printer_brand,
                    printerMode = printerEntity.printer_mode
                )
            }

            // A null self-operated report skips every section in this block; the order of the if
            // statements, not the order of reportTypes, decides the order the sections come out on
            // paper.
            reportData.self_operated_order_report?.let { sop ->
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_summary.name)) {
                    // The summary type prints two sections: the sales overview when present, then
                    // the fee summary when completed_order_summary_v2 is present; either can be
                    // missing independently.
                    sop.sales_overview?.let {
                        printSalesOverviewSection(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                    sop.completed_order_summary_v2?.let {
                        // Fee summary is delegated to ReportSectionPrinter, which is given the
                        // title string here along with the printer, data and currency symbol.
                        app.printer.helper.ReportSectionPrinter.printFeeSummary(
                            title = StringResources.resourceProvider.getString(R.string.print_fee_summary),
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                // Each check matches the enum constant's name against the plain strings in
                // reportTypes, so a type string that differs from the constant name in spelling or
                // case never matches.
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_type.name)) {
                    // Order-type breakdown, printed only when both the type is selected and
                    // order_type_summary is non-null.
                    sop.order_type_summary?.let {
                        printOrderTypesSection(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_source.name)) {
                    // Order-channel breakdown from order_source_summary, same two conditions.
                    sop.order_source_summary?.let {
                        printOrderSourceSection(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.tips_report.name)) {
                    // Tips section; printTipsSection prints cash and other tips even when both are
                    // zero.
                    sop.tips_report?.let { printTipsSection(
                        printerEntity,
                        it,
                        customCurrencySymbol
                    ) }
                }
                if (reportTypes.contains(NewReportTypes.self_operated_order_tax_report.name)) {
                    sop.tax_report?.let {
                        // Tax report is delegated to ReportSectionPrinter with the same printer
                        // and currency symbol.
                        app.printer.helper.ReportSectionPrinter.printTaxReport(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.checkout_payment_method.name)) {
                    // Payment-method table, printed only when payment_method_report is non-null.
                    sop.payment_method_report?.let {
                        printPaymentMethodsSection(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.checkout_payment_card.name)) {
                    // Card-type table from payment_card_report.
                    sop.payment_card_report?.let {
                        printCardTypes(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                if (reportTypes.contains(NewReportTypes.staff_management_with_waiter.name)) {
                    // Waiter table, printed by printWaitersSection with the same layout as the
                    // cashier table.
                    sop.waiter_report?.let {
                        printWaitersSection(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.staff_management_with_cashier.name)) {
                    // Cashier table from cashier_report.
                    sop.cashier_report?.let {
                        printCashierSection(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.cash_drawer_report.name)) {
                    sop.cash_drawer_report?.let {
                        // Cash drawer section is delegated to CashDrawerReportPrinter.
                        app.printer.helper.CashDrawerReportPrinter.printCashDrawer(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.self_operated_order_special_case.name)) {
                    sop.special_case_report?.let {
                        // Special-case section also goes through CashDrawerReportPrinter, still
                        // under this object's lock.
                        app.printer.helper.CashDrawerReportPrinter.printSpecialCaseReport(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                if (reportTypes.contains(NewReportTypes.self_operated_order_category_sale_report.name)) {
                    sop.category_report?.let {
                        // Category sales are delegated to ReportSectionPrinter.
                        app.printer.helper.ReportSectionPrinter.printCategoryReport(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.self_operated_order_product_sale_report.name)) {
                    sop.product_report?.let {
                        // Product sales, delegated the same way.
                        app.printer.helper.ReportSectionPrinter.printProductReport(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.self_operated_order_extra_needing_report.name)) {
                    sop.extra_needing_report?.let {
                        // Extra-needing report, delegated with the currency symbol.
                        app.printer.helper.ReportSectionPrinter.printExtraNeedingReport(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }
                if (reportTypes.contains(NewReportTypes.self_operated_order_extra_option_report.name)) {
                    // The extra-option report is the only delegated section here called without a
                    // currency symbol.
                    sop.extra_option_report?.let {
                        app.printer.helper.ReportSectionPrinter.printExtraOptionReport(
                            printerEntity,
                            it
                        )
                    }
                }

            }
            // Third-party data is independent of the self-operated block: either, both or neither
            // may print, and its divider is separate from the store-orders divider.
            reportData.third_party_order_report?.let { tp ->
                if (reportTypes.contains(NewReportTypes.completed_3rd_orders_summary.name)) {
                    // A null platform_summary skips the divider and the section.
                    tp.platform_summary?.let {
                        // Inside let the list is already non-null, so this check only stops an
                        // empty list from printing a divider with nothing under it.
                        if(!it.isNullOrEmpty()) {
                            // Centred third-party divider, sized from print_width the same way as
                            // the store-orders divider.
                            val divider = PrinterHelper.buildCenteredDivider(StringResources.resourceProvider.getString(R.string.print_third_party_orders), printerEntity.print_width)
                            PrinterHelper.printText(
                                content = divider,
                                style = 1,
                                align = "center",
                                printerSn = printerEntity.sn,
                                printerBrand = printerEntity.printer_brand,
                                printerMode = printerEntity.printer_mode
                            )

                            // Blank line between the divider and the platform table.
                            PrinterHelper.printText(
                                content = " ",
                                printerSn = printerEntity.sn,
                                printerBrand = printerEntity.printer_brand,
                                printerMode = printerEntity.printer_mode
                            )
                            // Platform table for the non-empty summary list.
                            printPlatformSection(
                                printerEntity,
                                it,
                                customCurrencySymbol
                            )
                        }
                    }
                }


            }

            // Footer lines are printed on every run, even when no section matched reportTypes.
            PrinterHelper.printText(
                content = " ",
                printerSn = printerEntity.sn,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode
            )
            // Print time is read from the device clock at this moment and shown as month-day and
            // hour:minute, with no year.
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.print_print_time),
                rightText = DateFormatter.format(System.currentTimeMillis(),"MM-dd HH:mm"),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )

            // 打印结束
            PrinterHelper.prepareDevice(
                printerEntity.sn,
                printerEntity.printer_brand,
                printerEntity.printer_mode
            )

        } finally {
            // Always runs after the try block, so a failure while printing still releases the
            // per-printer lock for the next report.
            lock.unlock()
        }

    }

    /**
     * Prints only the overview figures that are non-null; a zero value still prints its row, and
     * the section ends with a blank line.
     */
    fun printSalesOverviewSection(
        printerEntity: PrinterEntity,
        salesOverviewCard: ReportV3SalesOverviewModel,
        currencySymbol: String
    ) {
        // Left-aligned title with style 1, matching the table sections.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_sales_summary),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Paid-order count row, skipped when paid_orders_quantity is null.
        salesOverviewCard.paid_orders_quantity?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.print_paid_orders_qty),
                rightText = salesOverviewCard.paid_orders_quantity.toString(),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Total paid, formatted with the currency symbol and no appendSymbol.
        salesOverviewCard.total_paid?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.print_total_paid),
                rightText = AmountFormatter.format(
                    salesOverviewCard.total_paid,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Tax row passes appendSymbol = "-" to AmountFormatter, as the refund row below does;
        // paid, actual sales and tips rows do not.
        salesOverviewCard.payable_tax_total?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.new_print_tax),
                rightText = AmountFormatter.format(
                    salesOverviewCard.payable_tax_total,
                    symbol = currencySymbol,
                    appendSymbol = "-"
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Refund total, also formatted with appendSymbol "-".
        salesOverviewCard.total_refund?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.print_total_refunded),
                rightText = AmountFormatter.format(
                    salesOverviewCard.total_refund,
                    symbol = currencySymbol,
                    appendSymbol = "-"
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Actual sales is printed as delivered in the model; nothing here derives it from paid,
        // tax or refund.
        salesOverviewCard.actual_sales?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.print_actual_sales),
                rightText = AmountFormatter.format(
                    salesOverviewCard.actual_sales,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Refunded-order count, skipped when null.
        salesOverviewCard.refunded_orders_quantity?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.print_refunded_orders_qty),
                rightText = salesOverviewCard.refunded_orders_quantity.toString(),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Tips total row, present only when tips_total is non-null.
        salesOverviewCard.tips_total?.let {
            PrinterHelper.printTwoColumns(
                leftText = StringResources.resourceProvider.getString(R.string.new_print_tips),
                rightText = AmountFormatter.format(salesOverviewCard.tips_total, symbol = currencySymbol),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Blank line after the overview.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }

    /**
     * Prints one row per platform with no closing dash line and no total row; the caller only
     * calls it with a non-empty list.
     */
    fun printPlatformSection(
        printerEntity: PrinterEntity,
        ordersListModel: List<ReportV3PrintListItemModel>,
        currencySymbol: String
    ) {
        // Section title for the platform table.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_order_summary),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )

        // Header uses the price label in the right column, unlike the total-sales label of the
        // other three-column tables.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.print_platform),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_price),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line under the header.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // Rows follow the list order as given.
        ordersListModel.forEach {
            // For each row the cached delivery setting is searched for a platform whose platform
            // field equals the row's name; a match prints its platform_name, otherwise the raw
            // name, otherwise an empty string. For example, a row named "x" with a cached platform
            // entry whose platform is "x" prints that entry's platform_name, while a null delivery
            // setting falls back to "x".
            val platformName = DataCacheUtil.getDeliverySetting()?.support_platform?.find { platform ->
                it.name == platform.platform
            }?.platform_name ?: it.name ?: ""
            // Quantity in the centre column and the amount on the right, with a null amount
            // printed as 0.
            PrinterHelper.printColumns(
                left = platformName,
                center = it.quantity.toString(),
                right = AmountFormatter.format(
                    amount = it.amount ?: 0L,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Blank line after the platform rows.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }

    /**
     * Tips breakdown as two-column rows: cash and other tips always print, online tips and
     * gratuity only when positive, then a total.
     */
    fun printTipsSection(
        printerEntity: PrinterEntity,
        tipsReport: ReportV3TipsReportModel,
        currencySymbol: String
    ) {
        // Tips title, left-aligned with style 1.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.tips_tips_report),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Header row pairing the notes label with the price label.
        PrinterHelper.printTwoColumns(
            leftText = StringResources.resourceProvider.getString(R.string.print_report_notes),
            rightText = StringResources.resourceProvider.getString(R.string.print_price),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line between header and amounts.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // Cash tips row, printed as 0 when cash_tips is null.
        PrinterHelper.printTwoColumns(
            leftText = StringResources.resourceProvider.getString(R.string.tips_cash_tips),
            rightText = AmountFormatter.format(tipsReport.cash_tips ?: 0L, symbol = currencySymbol),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Non-cash tips row, printed as 0 when non_cash is null.
        PrinterHelper.printTwoColumns(
            leftText = StringResources.resourceProvider.getString(R.string.tips_other_tips),
            rightText = AmountFormatter.format(tipsReport.non_cash ?: 0L, symbol = currencySymbol),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Online tips are shown only when present and greater than zero; a null or zero value
        // leaves no row.
        tipsReport.online_tips_total?.let {
            if (it > 0) {
                PrinterHelper.printTwoColumns(
                    leftText = StringResources.resourceProvider.getString(R.string.print_online_tips),
                    rightText = AmountFormatter.format(it, symbol = currencySymbol),
                    printerSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }
        }
        // Gratuity follows the same rule: no row unless the value is above zero.
        tipsReport.gratuity?.let {
            if (it > 0) {
                PrinterHelper.printTwoColumns(
                    leftText = StringResources.resourceProvider.getString(R.string.new_print_gratuity_amount),
                    rightText = AmountFormatter.format(it, symbol = currencySymbol),
                    printerSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }
        }
        // Dash line above the total.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // The total comes from tips_total, not from adding the rows above; a null total prints as
        // 0.
        PrinterHelper.printTwoColumns(
            leftText = StringResources.resourceProvider.getString(R.string.tips_total_tips),
            rightText = AmountFormatter.format(tipsReport.tips_total ?: 0L, symbol = currencySymbol),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Blank separator line.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }

    /**
     * Waiter table from a ReportV3CommonListModel with the same layout and null handling as the
     * cashier table.
     */
    fun printWaitersSection(
        printerEntity: PrinterEntity,
        waitersModel: ReportV3CommonListModel,
        currencySymbol: String
    ) {
        // Title for the order-placed-by report.
        PrinterHelper.printText(
            content = StringResources.resourceProvider.getString(R.string.print_order_placed_by_report),
            style = 1,
            align = "left",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
        // Header with the waiter label and the shared 0.5 / 0.16 / 0.34 weights.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.quickly_switch_pin_login_waiter),
            center = StringResources.resourceProvider.getString(R.string.print_quantity),
            right = StringResources.resourceProvider.getString(R.string.print_total_sales),
            weightLeft = 0.5,
            weightCenter = 0.16,
            weightRight = 0.34,
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Dash line under the header.
        PrinterHelper.printDashLine(
            printerSn = printerEntity.sn,
            printWidth = printerEntity.print_width,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
        // One row per waiter; a null name prints blank and a null amount prints as 0.
        waitersModel.items?.forEach {
            PrinterHelper.printColumns(
                left = it.name ?: "",
                center = it.quantity.toString(),
                right = AmountFormatter.format(
                    amount = it.amount ?: 0L,
                    symbol = currencySymbol
                ),
                printerSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // Closing dash line only when at least one waiter entry exists.
        if (waitersModel.items?.isNotEmpty().isTrue()) {
            PrinterHelper.printDashLine(
                printerSn = printerEntity.sn,
                printWidth = printerEntity.print_width,
                printerBrand = printerEntity.printer_brand,
                printerMode = printerEntity.printer_mode,
                printerEntity = printerEntity
            )
        }
        // Total row from total_quantity and total_amount, defaulting to "0" and 0.
        PrinterHelper.printColumns(
            left = StringResources.resourceProvider.getString(R.string.common_total),
            center = waitersModel.total_quantity?.toString() ?: "0",
            right = AmountFormatter.format(
                waitersModel.total_amount ?: 0L,
                symbol = currencySymbol
            ),
            printerSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // Blank line that ends the waiter section.
        PrinterHelper.printText(
            content = " ",
            printerSn = printerEntity.sn,
            printerBrand = printerEntity.printer_brand,
            printerMode = printerEntity.printer_mode
        )
    }
}
