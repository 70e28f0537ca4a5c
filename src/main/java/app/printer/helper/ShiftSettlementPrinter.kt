/*
 * Prints a shift-settlement (end-of-day) report as a series of PrinterHelper calls, made while
 * holding a lock tied to the device serial. printSettlement is the only public entry point. On the
 * IO dispatcher it takes the lock, prints the title, shop name, custom header rows and basic shift
 * info, then the private section printers in a fixed order, then the print time, and finally calls
 * prepareDevice. The section printers run only when a PrinterEntity is given, and they send lines
 * to that entity's own sn, brand and mode. Each section prints a bold left-aligned heading, then
 * its rows, then a blank line as a separator. Amounts go through AmountFormatter with the optional
 * custom currency symbol.
 */
package app.printer.helper

import app.bluetooth.PrintTaskSender
import app.datacache.DurationFormatter
import app.datacache.OrderTypeLabels
import app.payment.PayChannelFormatter
import app.util.AmountFormatter
import app.util.DateFormatter
import app.util.LanguageUtil
import app.util.StringResources
import app.common.util.StringResUtils
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton. The only shared state is the per-serial lock obtained from
 * PrintTaskSender.LockProvider during printSettlement.
 */
object ShiftSettlementPrinter {

    /**
     * Prints a three-column table (name, quantity, amount) of discounted items. The whole section,
     * heading included, is skipped when order_discount_list is null or empty.
     */
    private fun printDiscountDetails(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        if (!detail.order_discount_list.isNullOrEmpty()) {
            PrinterHelper.printText(StringResources.getString(R.string.shift_op_discount_reason), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
            // The column weights 0.41, 0.29 and 0.3 add up to 1.0. The header row and each item
            // row use the same weights, so the columns line up.
            PrinterHelper.printColumns(
                StringResources.getString(R.string.print_name),
                StringResources.getString(R.string.print_quantity),
                StringResources.getString(R.string.print_price),
                weight1 = 0.41,
                weight2 = 0.29,
                weight3 = 0.3,
                sn = entity.sn,
                entity = entity
            )
            PrinterHelper.printDashLine(entity.sn, entity.print_width, entity.printer_brand, entity.printer_mode, entity)
            // A missing name prints as "-" and a missing amount prints as zero. The quantity is
            // printed as it is stored.
            detail.order_discount_list?.forEach { product ->
                PrinterHelper.printColumns(
                    product.name ?: "-",
                    product.quantity.toString(),
                    AmountFormatter.formatAmount(product.amount ?: 0L, currencySymbol = customCurrencySymbol),
                    weight1 = 0.41,
                    weight2 = 0.29,
                    weight3 = 0.3,
                    sn = entity.sn,
                    entity = entity
                )
            }
            // Blank line that separates this section from the next. Every section printer ends
            // this way.
            PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        }
    }

    /**
     * Always prints, unlike the list-based sections. A null amount_summary or discount_total shows
     * as a formatted zero.
     */
    private fun printDiscountSummary(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        PrinterHelper.printText(StringResources.getString(R.string.end_discount_summary), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        PrinterHelper.printKeyValue(StringResources.getString(R.string.print_discount), AmountFormatter.formatAmount(detail.amount_summary?.discount_total ?: 0L, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity)
        PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
    }

    /**
     * Lists the order count for each order type. Nothing is printed unless quantity_summary has a
     * non-empty order_details list.
     */
    private fun printOrderDetails(entity: PrinterEntity, detail: ShiftSettlementModel) {
        // This is true only when the list is non-null and has at least one element. A null
        // quantity_summary counts as empty.
        if (detail.quantity_summary?.order_details.isNullOrEmpty().not()) {
            PrinterHelper.printText(StringResources.getString(R.string.end_order_summary), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
            // The type label comes from OrderTypeLabels. A null type is passed as an empty string,
            // and a null count prints as "0".
            detail.quantity_summary?.order_details?.forEach { product ->
                PrinterHelper.printKeyValue(OrderTypeLabels.orderTypeLabel(product.type.orEmpty()), (product.count ?: 0L).toString(), sn = entity.sn, entity = entity)
            }
            PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        }
    }

    /**
     * Prints one amount row per in-store payment channel, then an optional total row. The section
     * is skipped when in_store_details is null or empty.
     */
    private fun printPaymentDetails(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        if (detail.amount_summary?.in_store_details.isNullOrEmpty().not()) {
            PrinterHelper.printText(StringResources.getString(R.string.end_payment_summary), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
            // The row label combines channel, sub_channel and payment_form through
            // PayChannelFormatter. The amount is passed unchanged, with no zero fallback.
            detail.amount_summary?.in_store_details?.forEach { product ->
                PrinterHelper.printKeyValue(PayChannelFormatter.formatChannel(product.channel, product.sub_channel, product.payment_form), AmountFormatter.formatAmount(product.amount, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity)
            }
            // The total row appears only when in_store_pay_in_total is non-null. The channel rows
            // can therefore print with no total under them.
            detail.amount_summary?.in_store_pay_in_total?.let {
                PrinterHelper.printKeyValue(StringResources.getString(R.string.end_total), AmountFormatter.formatAmount(it, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity)
            }
            PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        }
    }

    /**
     * Always printed. A missing refund_total shows as zero.
     */
    private fun printRefundSummary(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        PrinterHelper.printText(StringResources.getString(R.string.end_refund_summary), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        PrinterHelper.printKeyValue(StringResources.getString(R.string.end_refund_amount), AmountFormatter.formatAmount(detail.amount_summary?.refund_total ?: 0L, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity)
        PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
    }

    /**
     * Always printed. A missing reload_total shows as zero.
     */
    private fun printReloadSummary(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        PrinterHelper.printText(StringResources.getString(R.string.end_reload_summary), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        PrinterHelper.printKeyValue(StringResources.getString(R.string.end_reload_amount), AmountFormatter.formatAmount(detail.amount_summary?.reload_total ?: 0L, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity)
        PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
    }

    /** 展示实收总计 */
    private fun printSalesTotals(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        // The heading always prints. Each of the in-store, online and total rows is added only
        // when its value is non-null, so the heading can appear with no rows under it.
        PrinterHelper.printText(StringResources.getString(R.string.end_actual_sales), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        detail.amount_summary?.in_store_total?.let { PrinterHelper.printKeyValue(StringResources.getString(R.string.end_in_store_sales), AmountFormatter.formatAmount(it, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity) }
        detail.amount_summary?.online_total?.let { PrinterHelper.printKeyValue(StringResources.getString(R.string.end_online_sales), AmountFormatter.formatAmount(it, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity) }
        detail.amount_summary?.revenue_total?.let { PrinterHelper.printKeyValue(StringResources.getString(R.string.end_total), AmountFormatter.formatAmount(it, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity) }
        PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
    }

    /** 在打印机锁内按顺序打印整份交班结算单 */
    suspend fun printSettlement(
        detail: ShiftSettlementModel,
        soldProduct: List<ProductSkuModel>,
        shopName: String,
        deviceSn: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String?
    ) {
        // Moves all print calls to the IO dispatcher. The caller suspends until the whole report
        // has been sent or an exception escapes.
        withContext(Dispatchers.IO) {
            val providerSn = deviceSn
            // The lock is keyed by deviceSn. Other code that takes the lock for the same key waits
            // until this report finishes, so its output cannot interleave with these lines.
            val lock = PrintTaskSender.LockProvider.getLock(providerSn)
            try {
                // The lock is held from the title through prepareDevice, so the entire report is
                // one uninterrupted sequence.
                lock.lock()

                // 1. 标题
                PrinterHelper.printText(
                    StringResources.getString(R.string.end_end_of_day_report),
                    bold = 1,
                    align = "center",
                    sn = providerSn,
                    model = printerEntity?.printer_brand ?: "universal",
                    mode = printerEntity?.printer_mode ?: "text"
                )
                // The title and shop name use providerSn. When printerEntity is null they fall
                // back to brand "universal" and mode "text".
                PrinterHelper.printText(
                    shopName,
                    bold = 1,
                    align = "center",
                    sn = providerSn,
                    model = printerEntity?.printer_brand ?: "universal",
                    mode = printerEntity?.printer_mode ?: "text"
                )
                // A single space printed as a blank line separates the title block from the header
                // rows.
                PrinterHelper.printText(" ", sn = providerSn, model = printerEntity?.printer_brand ?: "universal", mode = printerEntity?.printer_mode ?: "text")

                // headerAttributes
                detail.customTexts?.forEach {
                    // Custom header rows come before the basic info. A null title or text prints
                    // as an empty string rather than skipping the row.
                    PrinterHelper.printKeyValue(it.title.orEmpty(), it.text.orEmpty(), sn = providerSn, entity = printerEntity)
                }

                // 2. 基础信息
                detail.report_number.orEmpty().takeIf { it.isNotEmpty() }?.let {
                    // The report number row is printed only when the number is neither null nor
                    // empty.
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.report_no), it, sn = providerSn, entity = printerEntity)
                }
                detail.times?.start_time?.let {
                    // Start and end times are formatted with the full date "yyyy-MM-dd HH:mm".
                    // Each row is skipped when its time is absent.
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.end_opened_at), DateFormatter.formatDate(it, "yyyy-MM-dd HH:mm"), sn = providerSn, entity = printerEntity)
                }
                detail.times?.end_time?.let {
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.end_closed_at), DateFormatter.formatDate(it, "yyyy-MM-dd HH:mm"), sn = providerSn, entity = printerEntity)
                }
                detail.duration?.let {
                    // Divides the duration by 1000 and then by 60 before formatting, which treats
                    // it as milliseconds. For example, 5,400,000 becomes 5400 and then 90.
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.end_duration), DurationFormatter.formatDuration(it / 1000 / 60), sn = providerSn, entity = printerEntity)
                }
                detail.quantity_summary?.shift_total?.let {
                    // Shift count and people-on-duty count are printed only when present. These
                    // values come from quantity_summary, the same object that order details read.
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.end_number_of_shifts), it.toString(), sn = providerSn, entity = printerEntity)
                }
                detail.quantity_summary?.shift_person_total?.let {
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.end_number_of_people_on_duty), it.toString(), sn = providerSn, entity = printerEntity)
                }
                detail.creator.orEmpty().takeIf { it.isNotEmpty() }?.let {
                    // Like the report number, the creator row is skipped when the creator is null
                    // or empty.
                    PrinterHelper.printKeyValue(StringResources.getString(R.string.end_closed_by), it, sn = providerSn, entity = printerEntity)
                }

                // 3. 页面级打印方法
                if (printerEntity != null) {
                    // 1. 展示实收
                    printSalesTotals(printerEntity, detail, customCurrencySymbol)
                    // 2. 支付方式汇总
                    printPaymentDetails(printerEntity, detail, customCurrencySymbol)
                    // 3. 订单汇总
                    printOrderDetails(printerEntity, detail)
                    // 4. 退款汇总
                    printRefundSummary(printerEntity, detail, customCurrencySymbol)
                    // 5. 优惠汇总
                    printDiscountSummary(printerEntity, detail, customCurrencySymbol)
                    // 6. 优惠汇总详情
                    printDiscountDetails(printerEntity, detail, customCurrencySymbol)
                    // 7. 税额汇总
                    printTaxSummary(printerEntity, detail, customCurrencySymbol)
                    // 8. 充值汇总
                    printReloadSummary(printerEntity, detail, customCurrencySymbol)

                    // 4. 商品汇总
                    ShiftSettlementPrinter.printSoldProducts(printerEntity, soldProduct)
                }

                // The print time is always printed, whether or not printerEntity is null. It uses
                // the current clock and a format without a year. When printerEntity is null, every
                // section and the sold-products list are skipped, so the report holds only the
                // header, the basic info and this row.
                PrinterHelper.printKeyValue(
                    StringResources.getString(R.string.print_print_time),
                    DateFormatter.formatDate(System.currentTimeMillis(), "MM-dd HH:mm"),
                    sn = providerSn,
                    entity = printerEntity
                )
                // Called last, after all content and while still holding the lock. It uses the
                // same "universal" and "text" fallbacks as the title lines.
                PrinterHelper.prepareDevice(
                    providerSn,
                    printerEntity?.printer_brand ?: "universal",
                    printerEntity?.printer_mode ?: "text"
                )
            } finally {
                // Runs even when a print call throws, so later print tasks for this serial are not
                // blocked.
                lock.unlock()
            }
        }
    }

    /**
     * Always printed. A missing tax_total shows as zero.
     */
    private fun printTaxSummary(entity: PrinterEntity, detail: ShiftSettlementModel, customCurrencySymbol: String?) {
        PrinterHelper.printText(StringResources.getString(R.string.end_tax_summary), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        PrinterHelper.printKeyValue(StringResources.getString(R.string.end_tax_amount), AmountFormatter.formatAmount(detail.amount_summary?.tax_total ?: 0L, currencySymbol = customCurrencySymbol), sn = entity.sn, entity = entity)
        PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
    }

    /**
     * Prints one name/quantity row per sold product, in list order. With an empty list only the
     * heading and the blank line are printed.
     */
    private fun printSoldProducts(entity: PrinterEntity, soldProduct: List<ProductSkuModel>) {
        PrinterHelper.printText(StringResources.getString(R.string.end_sold_products), bold = 1, align = "left", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
        soldProduct.forEach { product ->
            val specSuffix = if (LanguageUtil.isDefaultValue(product.spec_name.orEmpty())) "" else "（${product.spec_name.orEmpty()}）"
            // When LanguageUtil.isDefaultValue accepts spec_name, no spec is shown. Otherwise the
            // spec is appended in full-width parentheses, so "Latte" with spec "Large" prints as
            // "Latte（Large）".
            PrinterHelper.printKeyValue("${product.spu_name.orEmpty()}$specSuffix", product.quantity.toString(), sn = entity.sn, entity = entity)
        }
        // The trailing blank line leaves space before the print-time row that printSettlement
        // writes next.
        PrinterHelper.printText(" ", sn = entity.sn, model = entity.printer_brand, mode = entity.printer_mode)
    }
}
