package app.printer.helper

import app.common.util.MoneyFormatter
import app.datacache.DataCacheUtil
import app.datacache.DurationFormatter
import app.payment.PayChannelFormatter
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.data.report.model.CashDrawerReportModel
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ext.BooleanUtils
import print.template.PrintLine

/*
 * The report and shift printers call PrinterHelper, the PrintLine list builders and a few
 * formatters under several names and parameter names. These are those names; each one passes its
 * arguments to the real member (PrinterHelper.printText/printTwoColumns/printWrappedItem/
 * printDashLine, the add* builders of PrintModelBuilderKt). A style/bold/fontSize/fontStyle of 1
 * means a bold heading.
 */

// ---- PrinterHelper: text lines ----

fun PrinterHelper.printText(
    content: String,
    style: Int = 0,
    align: String = "left",
    printerSn: String,
    printerBrand: String,
    printerMode: String
) = printText(content, align = align, isBold = style == 1, deviceSn = printerSn, brand = printerBrand, paperType = printerMode)

fun PrinterHelper.printText(
    content: String,
    sn: String,
    model: String,
    mode: String,
    bold: Int = 0,
    align: String = "left"
) = printText(content, align = align, isBold = bold == 1, deviceSn = sn, brand = model, paperType = mode)

fun PrinterHelper.printText(
    content: String,
    align: String = "left",
    fontSize: Int = 0,
    sn: String,
    printBrand: String,
    printerMode: String
) = printText(content, align = align, isBold = fontSize == 1, deviceSn = sn, brand = printBrand, paperType = printerMode)

fun PrinterHelper.printText(
    content: String,
    deviceSn: String,
    printerBrand: String,
    printerMode: String
) = printText(content, deviceSn = deviceSn, brand = printerBrand, paperType = printerMode)

// ---- PrinterHelper: dash lines ----

fun PrinterHelper.printDashLine(
    printerEntity: PrinterEntity?,
    printerSn: String,
    printWidth: Int,
    printerBrand: String,
    printerMode: String
) = printDashLine(printerSn, printWidth, printerBrand, printerMode, printerEntity)

fun PrinterHelper.printDashLine(
    printWidth: Int,
    sn: String,
    printBrand: String,
    printerMode: String,
    printerEntity: PrinterEntity?
) = printDashLine(sn, printWidth, printBrand, printerMode, printerEntity)

// ---- PrinterHelper: columns ----

/** Three columns; the default weights are the report headings' (0.5, 0.16, 0.34). */
fun PrinterHelper.printColumns(
    left: String,
    center: String,
    right: String,
    weightLeft: Double = 0.5,
    weightCenter: Double = 0.16,
    weightRight: Double = 0.34,
    printerSn: String,
    printerEntity: PrinterEntity?
) = printWrappedItem(
    name = left, num = center, price = right,
    nameRatio = weightLeft, numRatio = weightCenter, priceRatio = weightRight,
    deviceSn = printerSn, printerEntity = printerEntity
)

fun PrinterHelper.printColumns(
    left: String,
    center: String,
    right: String,
    sn: String,
    entity: PrinterEntity?,
    weight1: Double = 0.41,
    weight2: Double = 0.29,
    weight3: Double = 0.3
) = printWrappedItem(
    name = left, num = center, price = right,
    nameRatio = weight1, numRatio = weight2, priceRatio = weight3,
    deviceSn = sn, printerEntity = entity
)

/** An item row (name, quantity, price, suffix after the name) with printWrappedItem's widths. */
fun PrinterHelper.printColumns(
    item: String,
    quantity: String,
    price: String,
    suffix: String = "",
    deviceSn: String,
    printerEntity: PrinterEntity?
) = printWrappedItem(name = item, num = quantity, price = price, suffix = suffix, deviceSn = deviceSn, printerEntity = printerEntity)

fun PrinterHelper.printRow(
    label: String,
    value: String,
    amount: String,
    labelSize: Double = 0.5,
    valueSize: Double = 0.16,
    amountSize: Double = 0.34,
    sn: String,
    printerEntity: PrinterEntity?
) = printWrappedItem(
    name = label, num = value, price = amount,
    nameRatio = labelSize, numRatio = valueSize, priceRatio = amountSize,
    deviceSn = sn, printerEntity = printerEntity
)

fun PrinterHelper.printTwoColumns(
    leftText: String,
    rightText: String,
    printerSn: String,
    printerEntity: PrinterEntity?
) = printTwoColumns(leftText, rightText, deviceSn = printerSn, printerEntity = printerEntity)

fun PrinterHelper.printKeyValue(label: String, value: String, sn: String, entity: PrinterEntity?) =
    printTwoColumns(label, value, deviceSn = sn, printerEntity = entity)

fun PrinterHelper.printLabelValue(label: String, value: String, sn: String, printerEntity: PrinterEntity?) =
    printTwoColumns(label, value, deviceSn = sn, printerEntity = printerEntity)

fun PrinterHelper.printDiscountLine(item: String, price: String, deviceSn: String, printerEntity: PrinterEntity?) =
    printTwoColumns(item, price, deviceSn = deviceSn, printerEntity = printerEntity)

/** The line printer the shift report writes to (PrinterHelper under its own names). */
object ReceiptPrinter {
    fun printLine(
        text: String,
        fontStyle: Int = 0,
        align: String = "left",
        deviceSn: String,
        printerBrand: String,
        printerMode: String
    ) = PrinterHelper.printText(text, align = align, isBold = fontStyle == 1, deviceSn = deviceSn, brand = printerBrand, paperType = printerMode)

    fun printRow(label: String, value: String, deviceSn: String, printerEntity: PrinterEntity?) =
        PrinterHelper.printTwoColumns(label, value, deviceSn = deviceSn, printerEntity = printerEntity)

    /** label, then the amount (midValue) in the middle column and the count (value) on the right. */
    fun printAmountRow(label: String?, value: String, midValue: String, deviceSn: String, printerEntity: PrinterEntity?) =
        PrinterHelper.printWrappedItem(name = label ?: "", num = midValue, price = value, deviceSn = deviceSn, printerEntity = printerEntity)

    fun printDashLine(deviceSn: String, printWidth: Int, printerBrand: String, printerMode: String, printerEntity: PrinterEntity?) =
        PrinterHelper.printDashLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

    /** Ends the job: feed, reset and ping (PrinterHelper.prepareDevice). */
    fun flush(deviceSn: String, printerBrand: String, printerMode: String) =
        PrinterHelper.prepareDevice(deviceSn, printerBrand, printerMode)
}

// ---- PrintLine list builders ----

@JvmName("addTextLineTo")
fun MutableList<PrintLine>.addTextLine(text: String, textGravity: String = "left", bold: Int = 0) =
    addTextLine(this, contentText = text, align = textGravity, isBold = bold == 1)

@JvmName("addSpacerLinesTo")
fun MutableList<PrintLine>.addSpacerLines(count: Int = 1) = addSpacerLines(this, count)

@JvmName("addDividerLineTo")
fun MutableList<PrintLine>.addDividerLine() = addDividerLine(this)

/** label, then the amount (centerValue) in the middle and the count (rightLabel) on the right. */
@JvmName("addThreeColumnRowTo")
fun MutableList<PrintLine>.addThreeColumnRow(leftLabel: String, centerValue: String, rightLabel: String) =
    addThreeColumnRow(this, leftContentText = leftLabel, middleContentText = centerValue, rightContentText = rightLabel)

@JvmName("addTwoColumnRowTo")
fun MutableList<PrintLine>.addTwoColumnRow(leftLabel: String, rightValue: String) =
    addTwoColumnRow(this, leftContentText = leftLabel, rightContentText = rightValue)

fun MutableList<PrintLine>.addText(text: String, align: String = "left", textSize: Int = 1) =
    addTextLine(this, contentText = text, align = align, fontSize = textSize)

fun MutableList<PrintLine>.addBlankLine() = addSpacerLines(this)

fun MutableList<PrintLine>.addDivider() = addDividerLine(this)

fun MutableList<PrintLine>.addThreeColumns(left: String, middle: String, right: String) =
    addThreeColumnRow(this, leftContentText = left, middleContentText = middle, rightContentText = right)

fun MutableList<PrintLine>.addTwoColumns(left: String, right: String) =
    addTwoColumnRow(this, leftContentText = left, rightContentText = right)

/** The settlement printers' text line: `alignment` and `textSize` (font size). */
fun addTextLine(models: MutableList<PrintLine>, text: String, alignment: String = "left", textSize: Int = 1) =
    addTextLine(models, contentText = text, align = alignment, fontSize = textSize)

/** Label and value (`amount`) row of the settlement printers. */
fun addTwoColumnRow(models: MutableList<PrintLine>, label: String, amount: String) =
    addTwoColumnRow(models, leftContentText = label, rightContentText = amount)

/** Name, price (middle) and quantity (right) row of the settlement printers. */
fun addThreeColumnRow(models: MutableList<PrintLine>, name: String, price: String, quantity: String) =
    addThreeColumnRow(models, leftContentText = name, middleContentText = price, rightContentText = quantity)

// ---- names of other helpers the printers use ----

object OrderLabels {
    fun channelLabel(orderChannel: String): String = app.printer.helper.channelLabel(orderChannel)
    fun orderTypeLabel(orderType: String?): String = app.printer.helper.orderTypeLabel(orderType ?: "")
    fun operationLabel(operation: String): String = app.printer.helper.operationLabel(operation)
}

object CashDrawerReportPrinter {
    fun printCashDrawer(printerEntity: PrinterEntity, cashDrawerReportModel: CashDrawerReportModel, currency: String) =
        app.printer.helper.printCashDrawer(printerEntity, cashDrawerReportModel, currency)

    fun printSpecialCaseReport(printerEntity: PrinterEntity, reportCommonModel: ReportV3CommonListModel, currency: String) =
        app.printer.helper.printSpecialCaseReport(printerEntity, reportCommonModel, currency)
}

fun PrintDispatcher.Companion.getInstance(): PrintDispatcher = PrintDispatcher.dispatcher

fun DataCacheUtil.getDeliverySetting(): DeliverySettingModel? = deliverySetting

/** The shown name of a pay channel key. */
fun PayChannelFormatter.format(payChannel: String): String = payChannelName(payChannel)

fun PayChannelFormatter.format(channel: String?, subChannel: String?, paymentForm: String?): String =
    payChannelName(channel ?: "", subChannel, paymentForm)

fun PayChannelFormatter.formatChannel(channel: String?, subChannel: String?, paymentForm: String?): String =
    payChannelName(channel ?: "", subChannel, paymentForm)

/** minutes as "n minutes" / hours:minutes / days (DurationFormatter.formatDuration). */
fun DurationFormatter.formatMinutes(minutes: Long): String = formatDuration(minutes)

/** A count or amount is "true" when it is non-zero. */
fun BooleanUtils.isTrue(value: Long?): Boolean = value != null && value != 0L

/** formatMoney for a currency symbol that may be missing (then the shop's symbol). */
fun MoneyFormatter.formatMoney(money: Long, currencyCode: String?): String =
    if (currencyCode == null) formatMoney(money) else formatMoney(money, currencyCode = currencyCode)

object DeliveryMethodText {
    fun translateDeliveryMethod(deliveryMethod: String): String = app.printer.helper.translateDeliveryMethod(deliveryMethod)
}
