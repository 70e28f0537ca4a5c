/*
 * Builds an end-of-day shift settlement receipt as a list of PrintLine entries and sends it to a
 * printer. printShiftSettlement is the entry point: on the IO dispatcher it holds a per-device
 * lock, appends header rows, and then, only when a printer is given, calls the private section
 * builders in a fixed order, each appending to the same mutable list. It then adds the print time,
 * feed lines and a cut line, and hands the list to print, which passes it to the shared
 * PrintDispatcher. The list is the only state the sections share, and each section ends with
 * spacer lines so the sections stay separated on paper.
 */
package app.printer.settlement

import app.datacache.DurationFormatter
import app.datacache.OrderTypeLabels
import app.payment.PayChannelFormatter
import app.printer.helper.PrintDispatcher
import app.printer.helper.addDividerLine
import app.printer.helper.addSpacerLines
import app.printer.helper.addTextLine
import app.printer.helper.addThreeColumnRow
import app.printer.helper.addTwoColumnRow
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import app.util.LanguageUtil
import app.util.StringResources
import app.common.util.StringResUtils
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lock.LockProvider
import print.template.PrintLine
import print.template.PrinterJobDispatcher

object ShiftSettlementPrinter {

    /**
     * Obtained once, when the object is first used, and reused by every print call.
     */
    private val printerHelper = PrintDispatcher.getInstance()

    /**
     * printShiftSettlement calls this only after the feed and cut lines are appended, and only
     * with a non-null printer, so the dispatcher receives the complete receipt in one list.
     */
    fun print(printerEntity: PrinterEntity, models: MutableList<PrintLine>) {
        printerHelper.printInBatches(printerEntity, models)
    }

    /**
     * The heading and trailing spacer are always added, but each of the three amount rows is added
     * only when its value is non-null. For example, a missing online_total omits that row while
     * the in-store and total rows still print.
     */
    private fun printSalesSummary(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        addTextLine(models, StringResources.getString(R.string.end_actual_sales), alignment = "left", textSize = 1)
        // Each amount is converted with toLong() before formatting with the caller's currency
        // symbol.
        shiftSettlementModel?.amount_summary?.in_store_total?.toLong()?.let { amountTotal ->
            addTwoColumnRow(
                models,
                StringResources.getString(R.string.end_in_store_sales),
                amount = AmountFormatter
                    .format(amountTotal, customCurrencySymbol = customCurrencySymbol)
            )
        }
        shiftSettlementModel?.amount_summary?.online_total?.toLong()?.let { amountTotal ->
            addTwoColumnRow(
                models,
                StringResources.getString(R.string.end_online_sales),
                amount = AmountFormatter
                    .format(amountTotal, customCurrencySymbol = customCurrencySymbol)
            )
        }
        shiftSettlementModel?.amount_summary?.revenue_total?.toLong()?.let { amountTotal ->
            addTwoColumnRow(
                models,
                StringResources.getString(R.string.end_total),
                amount = AmountFormatter
                    .format(amountTotal, customCurrencySymbol = customCurrencySymbol)
            )
        }
        addSpacerLines(models)
    }

    /**
     * Returns before appending anything when the discount list is null or empty, so no heading or
     * column header appears. Otherwise it writes a three-column header, a divider, and one row per
     * discount.
     */
    private fun printOrderDiscounts(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        if (shiftSettlementModel?.order_discount_list.isNullOrEmpty()) {
            return
        }

        addTextLine(models, StringResources.getString(R.string.shift_op_discount_reason), alignment = "left", textSize = 1)
        val columnConfig1 = StringResources.getString(R.string.print_name)
        val columnConfig2 = StringResources.getString(R.string.print_quantity)
        // The header passes the name, price and quantity labels by parameter name, so each label
        // lands in the same column as the matching field of the item rows below.
        addThreeColumnRow(
            models,
            columnConfig1,
            price = StringResources.getString(R.string.print_price),
            quantity = columnConfig2
        )
        addDividerLine(models)
        // A null name prints as "-", and a null amount is formatted as 0, so every list entry
        // still produces a row.
        shiftSettlementModel?.order_discount_list?.forEach { orderItem ->
            addThreeColumnRow(
                models,
                orderItem.name ?: "-",
                quantity = orderItem.quantity.toString(),
                price = AmountFormatter
                    .format(orderItem.amount?.toLong() ?: 0, customCurrencySymbol = customCurrencySymbol)
            )
        }
        addSpacerLines(models)
    }

    /**
     * Always printed, even with no discounts; a null discount_total is formatted as 0.
     */
    private fun printDiscountSummary(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        addTextLine(models, StringResources.getString(R.string.end_discount_summary), alignment = "left", textSize = 1)
        addTwoColumnRow(
            models,
            StringResources.getString(R.string.print_discount),
            amount = AmountFormatter.format(shiftSettlementModel?.amount_summary?.discount_total ?: 0, customCurrencySymbol = customCurrencySymbol)
        )
        addSpacerLines(models)
    }

    /**
     * Skipped entirely when order_details is null or empty. Otherwise it writes one row per order
     * type, with the label from OrderTypeLabels (a null type is passed as an empty string) and the
     * count on the right, where a null count prints "0".
     */
    private fun printOrderDetails(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel
    ) {
        if (shiftSettlementModel?.quantity_summary?.order_details.isNullOrEmpty()) {
            return
        }

        addTextLine(models, StringResources.getString(R.string.end_order_summary), alignment = "left", textSize = 1)
        shiftSettlementModel?.quantity_summary?.order_details?.forEach { orderDetail ->
            addTwoColumnRow(
                models,
                OrderTypeLabels.orderTypeLabel(orderDetail.type.orEmpty()),
                amount = (orderDetail.count ?: 0L).toString()
            )
        }
        addSpacerLines(models)
    }

    /**
     * The early return depends only on in_store_details. When that list is empty, the
     * in_store_pay_in_total row is not printed either, even if the total is non-null.
     */
    private fun printPaymentSummary(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        if (shiftSettlementModel?.amount_summary?.in_store_details.isNullOrEmpty()) {
            return
        }

        addTextLine(models, StringResources.getString(R.string.end_payment_summary), alignment = "left", textSize = 1)
        // Each label is built by PayChannelFormatter from the channel, sub-channel and payment
        // form, and the amount is formatted with the caller's currency symbol.
        shiftSettlementModel?.amount_summary?.let { summary ->
            summary.in_store_details?.forEach { detail ->
                addTwoColumnRow(
                    models,
                    PayChannelFormatter.format(
                        channel = detail.channel,
                        subChannel = detail.sub_channel,
                        paymentForm = detail.payment_form
                    ),
                    amount = AmountFormatter.format(
                        detail.amount, customCurrencySymbol = customCurrencySymbol
                    )
                )
            }
        }

        // The closing total row is added only when in_store_pay_in_total is non-null.
        shiftSettlementModel?.amount_summary?.in_store_pay_in_total?.toLong()?.let { amountTotal ->
            addTwoColumnRow(
                models,
                StringResources.getString(R.string.end_total),
                amount = AmountFormatter
                    .format(amountTotal, customCurrencySymbol = customCurrencySymbol)
            )
        }
        addSpacerLines(models)
    }

    /**
     * Refund, reload and tax sections share one shape: a heading and a single amount row are
     * always written, and a null total is shown as a formatted 0.
     */
    private fun printRefundSummary(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        addTextLine(models, StringResources.getString(R.string.end_refund_summary), alignment = "left", textSize = 1)
        addTwoColumnRow(
            models,
            StringResources.getString(R.string.end_refund_amount),
            amount = AmountFormatter.format(
                shiftSettlementModel?.amount_summary?.refund_total ?: 0,
                customCurrencySymbol = customCurrencySymbol
            )
        )
        addSpacerLines(models)
    }

    /**
     * Same shape as the refund section, reading reload_total.
     */
    private fun printReloadSummary(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        addTextLine(models, StringResources.getString(R.string.end_reload_summary), alignment = "left", textSize = 1)
        addTwoColumnRow(
            models,
            StringResources.getString(R.string.end_reload_amount),
            amount = AmountFormatter.format(
                shiftSettlementModel?.amount_summary?.reload_total ?: 0,
                customCurrencySymbol = customCurrencySymbol
            )
        )
        addSpacerLines(models)
    }

    /**
     * Same shape as the refund section, reading tax_total.
     */
    private fun printTaxSummary(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        shiftSettlementModel: ShiftSettlementModel,
        customCurrencySymbol: String
    ) {
        addTextLine(models, StringResources.getString(R.string.end_tax_summary), alignment = "left", textSize = 1)
        addTwoColumnRow(
            models,
            StringResources.getString(R.string.end_tax_amount),
            amount = AmountFormatter.format(
                shiftSettlementModel?.amount_summary?.tax_total ?: 0,
                customCurrencySymbol = customCurrencySymbol
            )
        )
        addSpacerLines(models)
    }

    /**
     * The heading is written even when soldProduct is empty, so an empty list still prints the
     * section title followed by spacers.
     */
    private fun printSoldProducts(
        models: MutableList<PrintLine>,
        printerEntity: PrinterEntity,
        soldProduct: List<ProductSkuModel>
    ) {
        addTextLine(models, StringResources.getString(R.string.end_sold_products), alignment = "left", textSize = 1)
        soldProduct.forEach { skuItem ->
            // Spec name is appended in full-width parentheses when present
            addTwoColumnRow(
                models,
                (skuItem.spu_name ?: "") + if(!LanguageUtil.isDefaultValue(skuItem.spec_name ?: "")) "（${skuItem.spec_name ?: ""}）" else "",
                amount = skuItem.quantity.toString()
            )
        }
        addSpacerLines(models)

    }

    /**
     * Builds and prints the whole receipt. The receipt is sent only when printerEntity is
     * non-null; with a null printer the header rows are still built but the sections are skipped
     * and nothing is printed.
     */
    suspend fun printShiftSettlement(
        shiftSettlementModel: ShiftSettlementModel,
        soldProduct: List<ProductSkuModel>,
        deviceSn: String,
        shopName: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String
    ) {
        // The blocking lock and the print dispatch run on the IO dispatcher, and the caller
        // suspends until both finish.
        withContext(Dispatchers.IO) {
            // Print jobs for the same device are serialized through a per-device lock
            val deviceLock =
                LockProvider.getDeviceLock(deviceSn)
            // The finally block releases the device lock even if building the lines or printing
            // throws, so later jobs for the same device are not left waiting.
            try {
                deviceLock.lock()

                // A fresh list is created on each call; every row below and every section builder
                // appends to it in order, so call order equals printed order.
                val printLines = mutableListOf<PrintLine>()

                addTextLine(
                    printLines,
                    StringResources.getString(R.string.end_end_of_day_report),
                    alignment = "center",
                    textSize = 1
                )
                addTextLine(
                    printLines,
                    text = shopName,
                    alignment = "center",
                    textSize = 1
                )
                addSpacerLines(printLines)

                // Custom texts come first in the header block; a null title or text prints as an
                // empty string.
                shiftSettlementModel.customTexts?.forEach { customText ->
                    addTwoColumnRow(
                        printLines,
                        customText.title ?: "",
                        amount = customText.text ?: ""
                    )
                }
                // The report number row is skipped both when the value is null and when it is an
                // empty string.
                shiftSettlementModel.report_number?.takeIf { it.isNotEmpty() }?.let {
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.report_no),
                        amount = it
                    )
                }
                // Start and end times are passed as Long values to DateFormatter with a full
                // date-and-minute pattern; each row is skipped when its time is null.
                shiftSettlementModel.times?.start_time?.toLong()?.let {
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.end_opened_at),
                        amount = DateFormatter.format(it, "yyyy-MM-dd HH:mm")
                    )
                }
                shiftSettlementModel.times?.end_time?.toLong()?.let {
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.end_closed_at),
                        amount = DateFormatter.format(it, "yyyy-MM-dd HH:mm")
                    )
                }
                // Integer division drops leftover seconds. For example, 5,400,000 ms becomes 5400
                // s and then 90 minutes, while 119,999 ms becomes 1 minute.
                shiftSettlementModel.duration?.toLong()?.let {
                    // Duration is in milliseconds; formatted as minutes
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.end_duration),
                        amount = DurationFormatter.formatDuration(it / 1000 / 60)
                    )
                }
                // The shift count and the on-duty head count print as plain numbers, with no
                // currency formatting.
                shiftSettlementModel.quantity_summary?.shift_total?.toLong()?.let {
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.end_number_of_shifts),
                        amount = it.toString()
                    )
                }
                shiftSettlementModel.quantity_summary?.shift_person_total?.toLong()?.let {
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.end_number_of_people_on_duty),
                        amount = it.toString()
                    )
                }
                // The elvis operator binds tighter than the comparison, so this reads (length ?:
                // 0) > 0 and adds the row only for a non-null, non-empty creator.
                if (shiftSettlementModel.creator?.length ?: 0 > 0) {
                    addTwoColumnRow(
                        printLines,
                        StringResources.getString(R.string.end_closed_by),
                        amount = shiftSettlementModel.creator.orEmpty()
                    )
                }

                // The calls run in this fixed order: sales, payment, order types, refunds,
                // discount total, order discounts, tax, reload, and sold products. Reordering the
                // calls reorders the printed sections.
                printerEntity?.run {
                    printSalesSummary(
                        printLines,
                        this,
                        shiftSettlementModel,
                        customCurrencySymbol
                    )
                    printPaymentSummary(
                        printLines,
                        this,
                        shiftSettlementModel,
                        customCurrencySymbol
                    )
                    printOrderDetails(printLines, this, shiftSettlementModel)
                    printRefundSummary(
                        printLines,
                        this,
                        shiftSettlementModel,
                        customCurrencySymbol
                    )
                    printDiscountSummary(
                        printLines,
                        this,
                        shiftSettlementModel,
                        customCurrencySymbol
                    )
                    printOrderDiscounts(
                        printLines,
                        this,
                        shiftSettlementModel,
                        customCurrencySymbol
                    )
                    printTaxSummary(printLines, this, shiftSettlementModel, customCurrencySymbol)
                    printReloadSummary(
                        printLines,
                        this,
                        shiftSettlementModel,
                        customCurrencySymbol
                    )
                    printSoldProducts(printLines, this, soldProduct)
                }

                // The print time comes from the device clock at build time and uses a month-day
                // pattern without a year.
                addTwoColumnRow(
                    printLines,
                    StringResources.getString(R.string.print_print_time),
                    amount = DateFormatter.format(System.currentTimeMillis(), "MM-dd HH:mm")
                )
                // The four feed lines advance the paper before the cut line, and both must remain
                // the last entries so the cut falls after all content.
                printLines.addAll(PrinterJobDispatcher.feedLines(4))
                printLines.add(PrintLine(type = CommonPrintType.Cut))

                // Sending happens while the device lock is still held, so two receipts for the
                // same device cannot interleave.
                printerEntity?.run {
                    print(this, printLines)
                }
            } finally {
                deviceLock.unlock()
            }
        }
    }
}
