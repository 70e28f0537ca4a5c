/*
 * Formats receipt lines for thermal printers of several brands and sends them through
 * PrintTaskSender, and it also picks, connects and drives the printers that receive them.
 * Plain-text output goes through printText, which swaps non-breaking spaces for plain spaces and
 * adds a language label. Column helpers either hand whole columns to the brand's own layout
 * (joined with IMIN_SPLIT, or sent through printColumns) or pad plain text by display width
 * against getPaperWidth. printReceipts collects connected printers through connectPrinter and
 * runIfConnected, waits, then hands each job to the caller's onPrint in turn. The object keeps no
 * state of its own: connection state and the last auto-connect time are read from PrintTaskSender,
 * PrinterConnector and PrinterService.
 */
package app.printer.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import app.bluetooth.BluetoothHelper
import app.bluetooth.PrintTaskSender
import app.bluetooth.PrinterService
import printer.tag.DeviceSettings
import printer.tag.PrinterConnector
import app.printer.ReceiptTemplateUtils
import app.text.TextUtils
import com.blankj.utilcode.util.LanguageUtils
import com.imin.library.IminSDKManager
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.getMaxPaperWidth
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

object PrinterHelper {

    /**
     * Joins column texts into one string for the imin brand; printText is then called with
     * lineMode equal to the number of joined pieces, 2 for two columns and 3 for three.
     */
    private const val IMIN_SPLIT = "~!!split!!~"
    /**
     * Compared against PrinterEntity.printer_brand to choose a brand-specific layout path in the
     * column helpers.
     */
    private const val IMIN_BRAND = "imin"
    private const val TIAN_YU_BRAND = "tian_yu"
    private const val TIAN_YU_BIG_BRAND = "tian_yu_big"

    // Characters taking more than one byte in UTF-8 count as two columns
    private fun displayWidth(text: String): Int {
        var width = 0
        for (ch in text) {
            // Example: "a" adds 1 and "中" (three UTF-8 bytes) adds 2, so "a中" measures 3 columns.
            width += if (ch.toString().toByteArray(Charsets.UTF_8).size > 1) 2 else 1
        }
        return width
    }

    /**
     * Pads up to paperWidth columns. When curUsed is already at or past paperWidth, spaces is zero
     * or negative and repeat appends nothing, so overlong text is never cut here.
     */
    private fun appendPadding(paperWidth: Int, curUsed: Int, result: StringBuilder) {
        val spaces = paperWidth - curUsed
        repeat(spaces) { result.append(" ") }
    }

    /**
     * True only for the "universal" brand with type lan, usb or bluetooth; printReceipts uses it
     * to withhold the kitchen setting from such printers.
     */
    fun isUniversalNetworkPrinter(printer: PrinterEntity): Boolean {
        return printer.printer_brand == "universal"
                && (printer.printer_type in setOf("lan", "usb", "bluetooth"))
    }

    /**
     * A null entity gives 48 columns; otherwise the width comes from the entity's getMaxPaperWidth
     * for its own brand.
     */
    fun getPaperWidth(printerEntity: PrinterEntity?): Int {
        return printerEntity?.getMaxPaperWidth(printerEntity.printer_brand) ?: 48
    }

    /**
     * Prints the footer's image part and then its text part, each only when its status flag is
     * enabled; a null entity falls back to brand "universal", mode "text" and spacing 0.
     */
    fun printFooter(templateModel: ReceiptTemplate, deviceSn: String, printerEntity: PrinterEntity?) {
        val brand = printerEntity?.printer_brand ?: "universal"
        val paperType = printerEntity?.printer_mode ?: "text"
        val printCharacterSpacing = printerEntity?.print_width ?: 0

        // Inside the image part the order is fixed: blank lines, then the image, then an optional
        // dash line.
        if (ReceiptTemplateUtils.isEnabled(templateModel.footer.status.include_image)) {
            repeat(templateModel.footer.image_setting?.blank_line_above ?: 0) {
                // A single space is sent rather than an empty string, because printText returns
                // early on empty content and no blank line would be printed.
                printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
            }
            // A missing base64 string becomes empty; if decoding yields no bitmap the image is
            // skipped, but the blank lines above and the split line below are still printed.
            val bitmap = ReceiptTemplateUtils.base64ToBitmap(templateModel.footer.image_setting?.base_64_image ?: "")
            if (bitmap != null) {
                PrintTaskSender.printImage(bitmap, deviceSn = deviceSn, brand = brand)
            }
            if (templateModel.footer.image_setting?.split_line_below == true) {
                printDashLine(deviceSn, printCharacterSpacing, brand, paperType, printerEntity)
            }
        }

        if (ReceiptTemplateUtils.isEnabled(templateModel.footer.status.include_text)) {
            repeat(templateModel.footer.text_setting?.blank_line_above ?: 0) {
                printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
            }
            val text = templateModel.footer.text_setting?.text ?: ""
            // The template's "middle" maps to the "center" value printText expects; an unknown or
            // missing alignment falls back to left.
            val align = when (templateModel.footer.text_setting?.alignment) {
                "left" -> "left"
                "middle" -> "center"
                "right" -> "right"
                else -> "left"
            }
            printText(text, align = align, deviceSn = deviceSn, brand = brand, paperType = paperType)
            if (templateModel.footer.text_setting?.split_line_below == true) {
                printDashLine(deviceSn, printCharacterSpacing, brand, paperType, printerEntity)
            }
        }
    }

    /**
     * Works step for step like printFooter, but reads the header section of the template.
     */
    fun printHeader(templateModel: ReceiptTemplate, deviceSn: String, printerEntity: PrinterEntity?) {
        val brand = printerEntity?.printer_brand ?: "universal"
        val paperType = printerEntity?.printer_mode ?: "text"
        val printCharacterSpacing = printerEntity?.print_width ?: 0

        if (ReceiptTemplateUtils.isEnabled(templateModel.header.status.include_image)) {
            repeat(templateModel.header.image_setting?.blank_line_above ?: 0) {
                printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
            }
            val bitmap = ReceiptTemplateUtils.base64ToBitmap(templateModel.header.image_setting?.base_64_image ?: "")
            if (bitmap != null) {
                PrintTaskSender.printImage(bitmap, deviceSn = deviceSn, brand = brand)
            }
            if (templateModel.header.image_setting?.split_line_below == true) {
                printDashLine(deviceSn, printCharacterSpacing, brand, paperType, printerEntity)
            }
        }

        if (ReceiptTemplateUtils.isEnabled(templateModel.header.status.include_text)) {
            repeat(templateModel.header.text_setting?.blank_line_above ?: 0) {
                printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
            }
            val text = templateModel.header.text_setting?.text ?: ""
            val align = when (templateModel.header.text_setting?.alignment) {
                "left" -> "left"
                "middle" -> "center"
                "right" -> "right"
                else -> "left"
            }
            printText(text, align = align, deviceSn = deviceSn, brand = brand, paperType = paperType)
            if (templateModel.header.text_setting?.split_line_below == true) {
                printDashLine(deviceSn, printCharacterSpacing, brand, paperType, printerEntity)
            }
        }
    }

    /**
     * Single exit point for plain text: normalizes the content, resolves a language label and
     * forwards all layout arguments, plus the kitchen limit count from DeviceSettings, to
     * PrintTaskSender.printText.
     */
    fun printText(
        content: String,
        fontWidth: Int = 0,
        fontHeight: Int = 0,
        align: String = "left",
        isBold: Boolean = false,
        deviceSn: String,
        brand: String,
        paperType: String,
        lineMode: Int = 1,
        lineSpacing: Int = 0
    ) {

        // Empty content sends nothing at all. Callers that want a blank line pass " " instead.
        if (content.isEmpty()) return

        val textValue = replaceNbsp(content)

        val local = LanguageUtils.getAppliedLanguage()
        // Falls back from LanguageUtils.getAppliedLanguage() to LanguageUtils.getSystemLanguage(). If neither gives a locale, an empty language label
        // is sent.
        val languageLabel = local?.language ?: LanguageUtils.getSystemLanguage()?.language ?: ""

        PrintTaskSender.printText(
            textValue,
            languageLabel,
            fontWidth,
            fontHeight,
            align,
            isBold,
            deviceSn,
            brand,
            paperType,
            lineMode,
            lineSpacing,
            DeviceSettings.getPrintKitchenLimitCount()
        )
    }

    /**
     * Prints one row of '-' as long as the paper width, for example 48 dashes for a null entity;
     * printCharacterSpacing is passed on as lineSpacing.
     */
    fun printDashLine(
        deviceSn: String,
        printCharacterSpacing: Int,
        brand: String,
        paperType: String,
        printerEntity: PrinterEntity?
    ) {
        printText(
            "-".repeat(getPaperWidth(printerEntity)), deviceSn = deviceSn, brand = brand, paperType = paperType, lineSpacing = printCharacterSpacing
        )
    }

    /**
     * Prints left and right text on one line. Any left overflow wraps onto the following lines,
     * while right stays on the first line only.
     */
    fun printTwoColumns(
        left: String,
        right: String,
        isBold: Boolean = false,
        fontWidth: Int = 0,
        fontHeight: Int = 0,
        deviceSn: String,
        printerEntity: PrinterEntity? = null
    ) {
        // Only returns when both sides are blank; a single blank side still prints.
        if (left.isBlank() && right.isBlank()) return

        val printerBrand = printerEntity?.printer_brand ?: "universal"
        val printCharacterSpacing = printerEntity?.print_width ?: 0

        // Example: a 48-column paper gives leftWidth 27 (27.84 truncated). rightWidth starts at
        // the full paper width because the right text is right-aligned against the line end.
        val leftWidth = (getPaperWidth(printerEntity) * 0.58).toInt()
        var rightWidth = getPaperWidth(printerEntity)

        when (printerBrand) {
            // imin gets both texts joined by IMIN_SPLIT in one call with lineMode 2 and the
            // entity's spacing, so neither wrapping nor padding is done here.
            IMIN_BRAND -> {
                val combined = "$left$IMIN_SPLIT$right"
                printText(
                    content = combined,
                    fontWidth = fontWidth,
                    fontHeight = fontHeight,
                    isBold = isBold,
                    deviceSn = deviceSn,
                    brand = printerBrand,
                    paperType = printerEntity?.printer_mode ?: "text",
                    lineMode = 2,
                    lineSpacing = printCharacterSpacing
                )
                return
            }

            // Column widths 28 and 48 are fixed here and don't follow the paper width; deviceSn is
            // not passed to printColumns.
            TIAN_YU_BIG_BRAND -> {
                val leftStyle = FontStyle(fontWidth = fontWidth, fontHeight = fontHeight, isBold = isBold, align = Align.LEFT)
                val rightStyle = FontStyle(fontWidth = fontWidth, fontHeight = fontHeight, isBold = isBold, align = Align.RIGHT)

                PrintTaskSender.printColumns(
                    arrayOf(left, right),
                    intArrayOf(28, 48),
                    arrayOf(leftStyle, rightStyle),
                    printerBrand
                )
                return
            }

            TIAN_YU_BRAND -> {
                // tian_yu lines are built one column shorter than the paper, e.g. 47 on 48-column
                // paper.
                rightWidth--
            }

            else -> {}
        }

        // Left is split to pieces of at most leftWidth; the count of its leading whitespace is
        // passed as the fourth argument. The result is mutable because the first piece is removed
        // below.
        val leftTrimmed = TextUtils.wrap(left, false, leftWidth, left.takeWhile { it.isWhitespace() }.length)

        val sb = StringBuilder()

        if (leftTrimmed.isNotEmpty()) {
            val firstPart = leftTrimmed.removeFirst()
            sb.append(firstPart)
            // Padding fills the whole line minus both texts. For "Total" and "12.50" on 48
            // columns: 48 - 5 - 5 = 38 spaces, so right ends at column 48. If the two texts are
            // wider than the line, no space is added.
            appendPadding(rightWidth, displayWidth(firstPart) + displayWidth(right), sb)
        }
        sb.append(right)

        printText(
            content = sb.toString(),
            fontWidth = fontWidth,
            fontHeight = fontHeight,
            isBold = isBold,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = printerEntity?.printer_mode ?: "text"
        )

        // Only pieces after the first remain in the list, each printed on its own line below the
        // two-column line; if wrap gave no pieces, only right is printed.
        for (leftPart in leftTrimmed) {
            printText(
                content = leftPart,
                fontWidth = fontWidth,
                fontHeight = fontHeight,
                isBold = isBold,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode ?: "text"
            )
        }
    }

    /**
     * Prints name, quantity and price on a single line. Unlike printWrappedItem, the name is never
     * wrapped.
     */
    fun printItemLine(
        name: String,
        num: String,
        price: String,
        deviceSn: String,
        printerEntity: PrinterEntity? = null,
        isBold: Boolean = false
    ) {
        val brand = printerEntity?.printer_brand ?: "universal"
        val printCharacterSpacing = printerEntity?.print_width ?: 0

        // tian_yu_big uses fixed widths 22, 26 and 15 with default font styles, so the isBold
        // argument has no effect on this path.
        if (brand == TIAN_YU_BIG_BRAND) {
            val leftStyle = FontStyle(align = Align.LEFT)
            val centerStyle = FontStyle(align = Align.CENTER)
            val rightStyle = FontStyle(align = Align.RIGHT)
            PrintTaskSender.printColumns(
                arrayOf(name, num, price),
                intArrayOf(22, 26, 15),
                arrayOf(leftStyle, centerStyle, rightStyle),
                brand
            )
            return
        }

        // imin joins the three texts with IMIN_SPLIT and sends them with lineMode 3 and zero font
        // sizes; isBold is not passed on this path.
        if (brand == IMIN_BRAND) {
            val combined = "$name$IMIN_SPLIT$num$IMIN_SPLIT$price"
            printText(
                content = combined,
                fontWidth = 0,
                fontHeight = 0,
                deviceSn = deviceSn,
                brand = brand,
                paperType = printerEntity?.printer_mode ?: "text",
                lineMode = 3,
                lineSpacing = printCharacterSpacing
            )
            return
        }

        val sb = StringBuilder()

        sb.append(name)
        // The name is padded to 45% of the paper: on 48 columns "Tea" (3) gets 18 spaces, filling
        // 21 columns.
        appendPadding((getPaperWidth(printerEntity) * 0.45).toInt(), displayWidth(name), sb)

        sb.append(num)
        // Num and price share the remaining 55% (26 columns on 48). With "2" and "4.00", 26 - 1 -
        // 4 = 21 spaces go between them, so the price ends at column 47.
        appendPadding((getPaperWidth(printerEntity) * 0.55).toInt(), displayWidth(num) + displayWidth(price), sb)

        // Append price
        sb.append(price)

        println(sb.toString())

        printText(
            content = sb.toString(),
            isBold = isBold,
            deviceSn = deviceSn,
            brand = brand,
            paperType = printerEntity?.printer_mode ?: "text"
        )
    }

    /**
     * Prints name, quantity and price in three columns sized by the ratios. Name overflow wraps to
     * later lines, each prefixed with suffix.
     */
    fun printWrappedItem(
        name: String,
        num: String,
        price: String,
        suffix: String = "",

        // percentage of total paper width
        nameRatio: Double = 0.53,
        numRatio: Double = 0.16,
        priceRatio: Double = 0.31,

        isBold: Boolean = false,
        fontWidth: Int = 0,
        fontHeight: Int = 0,
        deviceSn: String,
        printerEntity: PrinterEntity? = null
    ) {
        val brand = printerEntity?.printer_brand ?: "universal"
        val printCharacterSpacing = printerEntity?.print_width ?: 0
        val max = getPaperWidth(printerEntity)

        // Widths are truncated separately: on 48 columns the defaults give 25, 7 and 14, totalling
        // 46.
        val nameWidth = (max * nameRatio).toInt()
        var numWidth = (max * numRatio).toInt()
        var priceWidth = (max * priceRatio).toInt()

        if (brand == IMIN_BRAND) {
            val combined = "$name$IMIN_SPLIT$num$IMIN_SPLIT$price"
            printText(
                content = combined,
                fontWidth = fontWidth,
                fontHeight = fontHeight,
                isBold = isBold,
                deviceSn = deviceSn,
                brand = brand,
                paperType = printerEntity?.printer_mode ?: "text",
                lineMode = 3,
                lineSpacing = printCharacterSpacing
            )
            return
        }

        // tian_yu_big receives the ratio-based widths computed above, unlike the fixed widths used
        // in printItemLine.
        if (brand == TIAN_YU_BIG_BRAND) {
            val leftStyle = FontStyle(fontWidth = fontWidth, fontHeight = fontHeight, isBold = isBold, align = Align.LEFT)
            val centerStyle = FontStyle(fontWidth = fontWidth, fontHeight = fontHeight, isBold = isBold, align = Align.CENTER)
            val rightStyle = FontStyle(fontWidth = fontWidth, fontHeight = fontHeight, isBold = isBold, align = Align.RIGHT)
            PrintTaskSender.printColumns(
                arrayOf(name, num, price),
                intArrayOf(nameWidth, numWidth, priceWidth),
                arrayOf(leftStyle, centerStyle, rightStyle),
                brand
            )
            return
        }

        if (brand == TIAN_YU_BRAND) {
            // tian_yu takes one column off the price column, so the line ends one column earlier.
            priceWidth--
        }

        // The suffix length is added to the leading-whitespace count passed to wrap, since
        // continuation lines are later printed with the suffix in front.
        val nameTrimmed =
            TextUtils.wrap(name, false, nameWidth, name.takeWhile { it.isWhitespace() }.length + suffix.length)

        val sb = StringBuilder()

        if (nameTrimmed.isNotEmpty()) {
            val colOneData = nameTrimmed.removeFirst()
            sb.append(colOneData)
            appendPadding(nameWidth, displayWidth(colOneData), sb)
        }

        // A space goes before num, and numWidth drops by one so the num column still covers
        // numWidth columns in total.
        sb.append(" ${num}")
        numWidth--
        appendPadding(numWidth, displayWidth(num), sb)
        // Price is right-aligned inside its own column. With num "2" and price "4.00" on 48
        // columns: 25 + 1 + 1 + 5 spaces + 10 spaces + 4 = 46 columns.
        appendPadding(priceWidth, displayWidth(price), sb)

        sb.append(price)

        printText(
            content = sb.toString(),
            fontWidth = fontWidth,
            fontHeight = fontHeight,
            isBold = isBold,
            deviceSn = deviceSn,
            brand = brand,
            paperType = printerEntity?.printer_mode ?: "text"
        )

        // Each remaining name piece is printed on its own line, prefixed with suffix when one is
        // given.
        nameTrimmed.forEach { nameP ->
            val combined =
                if (suffix.isNotEmpty()) "${suffix}${nameP}" else nameP

            printText(
                content = combined,
                fontWidth = fontWidth,
                fontHeight = fontHeight,
                isBold = isBold,
                deviceSn = deviceSn,
                brand = brand,
                paperType = printerEntity?.printer_mode ?: "text"
            )
        }
    }

    /**
     * Feeds two blank lines, resets the printer, pauses and then pings it. The pings go through
     * pingPrinter, so they use the same route as any other ping.
     */
    fun prepareDevice(
        deviceSn: String,
        brand: String,
        paperType: String
    ) {
        printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
        printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)

        PrintTaskSender.resetPrinter(deviceSn, brand)
        try {
            // Waits 100 ms between the reset and the ping; an exception thrown during the wait is
            // ignored, so the ping is still sent.
            Thread.sleep(100)
        } catch (_: Exception) {
        }
        pingPrinter(deviceSn, brand)
    }

    /**
     * Only "take-away" (with a hyphen) and "self_delivery" are recognized; any other value,
     * including "take_away", gives customer_dine_in.
     */
    fun kitchenToCustomerOrderType(orderType: String): String {
        return when (orderType) {
            "take-away" -> "customer_take_away"
            "self_delivery" -> "customer_self_delivery"
            else -> "customer_dine_in"
        }
    }

    /** checkShouldPrintReceipt under the names the print dispatchers use. */
    fun shouldPrintReceipt(customData: CustomData, paperType: String, printCondition: String): Boolean =
        checkShouldPrintReceipt(customData, paperType, printCondition)

    /**
     * Returns exactly what checkShouldPrintReceipt returns for the same arguments.
     */
    fun isDelivery(customData: CustomData, paperType: String, printCondition: String): Boolean =
        checkShouldPrintReceipt(customData, paperType, printCondition)

    /**
     * An in_store order with sub_type self_delivery always yields false. Otherwise it is true when
     * the paper type contains "delivery" or the condition is one of the five listed. Example:
     * online order, paperType "kitchen_delivery" → true.
     */
    fun checkShouldPrintReceipt (customData: CustomData, paperType: String, printCondition: String): Boolean {
        return !(
                (customData.order_type == "in_store") &&
                (customData.sub_type == "self_delivery")
                )
                && (
                    paperType.contains("delivery") ||
                    printCondition == "new_order_self_delivery" ||
                    printCondition == "new_order_self_pick" ||
                    printCondition == "thirdparty_new_order_input" ||
                    printCondition == "thirdparty_new_order" ||
                    printCondition == "accept_online_order"
                )
    }

    /**
     * Non-"order" receipts always map to kitchen_delivery. For "order", the orderpin platform
     * splits into self pick-up or self delivery by deliveryMethod; every other platform gives
     * customer_delivery.
     */
    fun useOrderpinDeliveryType(receiptType: String, platform: String, deliveryMethod: String): String {
        return when (receiptType) {
            "order" -> if (platform == "orderpin") {
                if (deliveryMethod == "self_pick_up") "customer_self_pick_up" else "customer_self_delivery"
            } else {
                "customer_delivery"
            }
            else -> "kitchen_delivery"
        }
    }

    /**
     * The receipt name is checked first; only names outside the four listed fall through to the
     * order_type and sub_type pairs.
     */
    fun resolvePrintType(printCondition: String, receiptName: String, customData: CustomData): String = when (receiptName) {
        "preparation" -> when (printCondition) {
            "new_order_self_pick", "new_order_self_delivery", "thirdparty_new_order", "thirdparty_new_order_input", "accept_online_order" -> "kitchen_delivery"
            else -> "kitchen_preparation"
        }
        "checkout" -> "checkout"
        "remove_dish_receipt" -> "kitchen_remove_dish"
        "refund" -> "refund"
        else -> when {
            // Example: order_type "online" with sub_type "self_pick_up" → customer_self_pick_up. A
            // pair not listed returns the raw sub_type unchanged.
            customData.order_type == "in_store" && customData.sub_type == "in_store" -> "customer_dine_in"
            customData.order_type == "in_store" && customData.sub_type == "self_delivery" -> "customer_self_delivery"
            customData.order_type == "in_store" && customData.sub_type == "take_away" -> "customer_take_away"
            customData.order_type == "in_store" && customData.sub_type == "thirdparty_delivery_input" -> "customer_delivery"
            customData.order_type == "online" && customData.sub_type == "thirdparty_sync" -> "customer_delivery"
            customData.order_type == "online" && customData.sub_type == "self_pick_up" -> "customer_self_pick_up"
            customData.order_type == "online" && customData.sub_type == "self_delivery" -> "customer_self_delivery"
            customData.order_type == "online" && customData.sub_type == "manual_input" -> "customer_delivery"
            else -> customData.sub_type
        }
    }

    /**
     * Collects one print job per matching receipt setting on each connected printer, then calls
     * onPrint for each job in sequence. Kitchen paper types read kitchen settings and all other
     * types read order settings; only the first settings entry of each printer is used.
     */
    suspend fun printReceipts(
        paper_type: String,
        printerList: List<PrinterEntity>?,

        includeNotPaperTypeOrderReceipt: Boolean? = false,
        includeNotPaperTypeKitchenReceipt: Boolean? = false,
        onPrinterEmpty: (() -> Unit)? = null,
        onConnectedFailed: () -> Unit,
        onPrint: suspend (count: Int, sn: String, printerEntity: PrinterEntity, kitchenSetting: KitchenSetting?) -> Unit) {

        // A null or empty list calls onPrinterEmpty when given and ends without connecting or
        // printing; onConnectedFailed is not called.
        if (printerList.isNullOrEmpty()) {
            onPrinterEmpty?.invoke()
            return
        }

        // These three lists are index-aligned: every success callback appends to all three
        // together, so entry i of each describes the same print job. A connection's callback runs on
        // its own thread, so the lists are filled and read under the lock of connectedPrinterList.
        val connectedPrinterList = mutableListOf<PrinterEntity>()
        val connectedCountList = mutableListOf<Int>()
        val onPrintInfoList = mutableListOf<KitchenSetting?>()
        // connectPrinter calls whose success callback has not run yet
        val connecting = AtomicInteger()

        // Decides which settings list is read for every printer; any paper type outside this set
        // is treated as an order receipt.
        val isKitchenReceipt = setOf("kitchen_delivery", "remove_dish_receipt", "kitchen_preparation", "order_type_convert").contains(paper_type)

        printerList.forEach { printerEntity ->
            when {
                // 厨房类型的打印机与帐单类型的分开处理
                isKitchenReceipt -> {
                    // A printer without kitchen settings is skipped for this paper type, including
                    // for the mismatch fallback below.
                    val firstSetting = printerEntity.print_setting.kitchen_setting_list?.firstOrNull()
                    if (firstSetting == null) {
                        return@forEach
                    }

                    val receiptSetting = firstSetting.receipt_setting
                    if (receiptSetting != null) {
                        // 遍历和订单类型匹配的打印机设置
                        receiptSetting.filter { setting -> setting.paper_type == paper_type }.forEach { setting ->
                            if (setting.count != 0) {
                                // The kitchen setting travels with the job only for printers that
                                // are not universal lan, usb or bluetooth; those get null.
                                val kitchenSetting = if (!isUniversalNetworkPrinter(printerEntity)) firstSetting else null
                                // Counted before connectPrinter, since the success callback may
                                // run inside the call for printers that are already connected.
                                connecting.incrementAndGet()
                                connectPrinter(printerEntity) {
                                    synchronized(connectedPrinterList) {
                                        connectedPrinterList.add(printerEntity)
                                        connectedCountList.add(setting.count)
                                        onPrintInfoList.add(kitchenSetting)
                                    }
                                    connecting.decrementAndGet()
                                }
                            }
                        }
                    }

                    // A printer whose settings list has no entry for this paper type still gets
                    // one copy, but only if it is connected at this moment. A null receipt_setting
                    // doesn't count as a mismatch.
                    if (includeNotPaperTypeKitchenReceipt == true) {
                        // 匹配小票项个数为0
                        val mismatch = receiptSetting != null && receiptSetting
                                .none { setting -> setting.paper_type == paper_type }
                        if (mismatch) {
                            runIfConnected(printerEntity) {
                                synchronized(connectedPrinterList) {
                                    connectedPrinterList.add(printerEntity)
                                    connectedCountList.add(1)
                                    onPrintInfoList.add(null)
                                }
                            }
                        }
                    }
                }
                else -> {
                    val orderSetting = printerEntity.print_setting.order_setting_list

                    val firstSetting = orderSetting?.firstOrNull()
                    if (firstSetting == null) {
                        return@forEach
                    }

                    val receiptSetting = firstSetting.receipt_setting
                    if (receiptSetting != null) {
                        // 遍历和订单类型匹配的打印机设置
                        receiptSetting.filter { setting -> setting.paper_type == paper_type }.forEach { setting ->
                            if (setting.count != 0) {
                                connecting.incrementAndGet()
                                connectPrinter(printerEntity) {
                                    synchronized(connectedPrinterList) {
                                        connectedPrinterList.add(printerEntity)
                                        connectedCountList.add(setting.count)
                                        onPrintInfoList.add(null)
                                    }
                                    connecting.decrementAndGet()
                                }
                            }
                        }
                    }

                    if (includeNotPaperTypeOrderReceipt == true) {
                        val mismatch = receiptSetting != null && receiptSetting
                            .none { setting -> setting.paper_type == paper_type }
                        if (mismatch) {
                            runIfConnected(printerEntity) {
                                synchronized(connectedPrinterList) {
                                    connectedPrinterList.add(printerEntity)
                                    connectedCountList.add(1)
                                    onPrintInfoList.add(null)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Printers still connecting get the same 3 s as when none is connected yet; the jobs are
        // then read from a copy, so a connection that answers later changes nothing being read.
        if (connectedPrinterList.isEmpty() || connecting.get() > 0) {
            delay(3000)
        }
        // One synchronized copy keeps the three lists aligned for the loop that follows.
        val (printers, counts, printInfos) = synchronized(connectedPrinterList) {
            Triple(connectedPrinterList.toList(), connectedCountList.toList(), onPrintInfoList.toList())
        }

        // Reached when no job succeeded within the wait, including when every matching setting had
        // a count of zero.
        if (printers.isEmpty()) {
            onConnectedFailed.invoke()
            return
        }

        // Jobs run one after another, in the order their callbacks appended them, so an already
        // connected printer comes before one that connected during the wait; a printer with two
        // matching settings receives two jobs.
        printers.forEachIndexed { index, printerEntity ->
            onPrint(counts[index], printerEntity.sn, printerEntity, printInfos[index])
        }
    }

    /**
     * Non-breaking spaces (U+00A0) become plain spaces; no other characters are changed.
     */
    fun replaceNbsp(content: String): String {
        val textValue = content.replace("\u00A0", " ")
        return textValue
    }

    /**
     * Runs onSuccess at once and on the calling thread when PrintTaskSender reports the printer
     * connected; otherwise nothing happens and no connection is tried.
     */
    fun runIfConnected(printerInfo: PrinterEntity, onSuccess: () -> Unit) {
        val isPrinterConnected = PrintTaskSender.getStatus(printerInfo.sn, printerInfo.printer_brand)
        if (isPrinterConnected) {
            onSuccess()
        }
    }

    /**
     * Tries to connect the configured receipt printers on the IO dispatcher: bonded universal
     * Bluetooth devices first, then each branded printer except star, then universal USB printers.
     */
    @SuppressLint("MissingPermission")
    suspend fun autoConnectPrinter(
        printerList: List<PrinterEntity>?,
        onFailed: () -> Unit
    ) = withContext(Dispatchers.IO) {
        val current = System.currentTimeMillis()
        // Calls within 5000 ms of the last recorded attempt return at once. The time is stored
        // before any connection is tried, so a failing attempt also starts the 5 s window.
        if (current - PrintTaskSender.getCurrenConnectTime() < 5000L) return@withContext
        PrintTaskSender.setCurrentConnectTime(System.currentTimeMillis())

        // The Bluetooth step runs only when the adapter refresh succeeds and permission is held;
        // the brand and USB steps below run either way.
        if (BluetoothHelper.refreshAdapter() && BluetoothHelper.hasBluetoothPermission()) {
            val devices = mutableListOf<BluetoothDevice>()

            // A bonded device is matched when its address equals a printer's sn; it is added once
            // for each printer entry that matches.
            printerList?.takeIf { it.isNotEmpty() }?.let {
                BluetoothHelper.getBondedDevices()?.forEach { device ->
                    it.forEach { info ->
                        if (info.printer_command_type == "universal_receipt" && info.sn == device.address && info.printer_type == "bluetooth" && info.printer_brand == "universal")
                            devices.add(device)
                    }
                }

                if (devices.isNotEmpty()) connectBluetoothDevices(devices, onFailed)
            }
        }

        // Connects once per matching entry, so two entries of the same brand start two connections
        // by brand.
        printerList?.forEach { info ->
            if (info.printer_command_type == "universal_receipt" && info.printer_brand != "universal" && info.printer_brand != "star") {
                PrinterService.connectPrinterByBrand(info.printer_brand, onFailed)
            }
        }

        printerList?.forEach { info ->
            if (info.printer_command_type == "universal_receipt" && info.printer_brand == "universal" && info.printer_type == "usb") {
                PrinterService.connectUsbPrinter(info)
            }
        }
        return@withContext
    }

    /**
     * Passes the device and both callbacks on to PrinterService.connectBluetooth unchanged.
     */
    fun connectBluetoothDevice(
        device: BluetoothDevice, onFailed: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null
    ) {
        PrinterService.connectBluetooth(device, onFailed, onSuccess)
    }

    /**
     * Devices already reported connected under brand "universal" are skipped; no success callback
     * is given.
     */
    private fun connectBluetoothDevices(
        devices: List<BluetoothDevice>, onFailed: () -> Unit
    ) {
        devices.forEach { device ->
            if (PrintTaskSender.getStatus(device.address, "universal").not()) {
                connectBluetoothDevice(device, onFailed)
            }
        }
    }

    /**
     * Runs onSuccess once the printer is, or becomes, connected. printReceipts relies on this to
     * record jobs.
     */
    fun connectPrinter(printerInfo: PrinterEntity, onSuccess: () -> Unit) {
        when {
            // Universal LAN printers, as USB and Bluetooth ones, go on at once when already
            // connected and connect first otherwise. Because onError is empty, onSuccess is never
            // called on failure.
            printerInfo.printer_type == "lan" && printerInfo.printer_brand == "universal" -> {
                val isConnected = PrinterConnector.isConnected(printerInfo.sn)
                if (isConnected) {
                    onSuccess()
                } else {
                    PrinterConnector.connect(
                        PrinterInfoModel(
                            sn = printerInfo.sn,
                            printer_type = PrinterConnectType.lan,
                            printer_brand = printerInfo.printer_brand
                        ),
                        isTest = false,
                        onSuccess = { onSuccess() },
                        onError = {}
                    )
                }
            }
            printerInfo.printer_type == "usb" && printerInfo.printer_brand == "universal" -> {
                if (PrintTaskSender.getStatus(printerInfo.sn, printerInfo.printer_brand)) {
                    onSuccess()
                } else {
                    PrinterService.connectUsbPrinter(printerInfo, { onSuccess() })
                }
            }
            // Only a bonded device whose address equals sn is used; if none matches, nothing is
            // connected and onSuccess never runs.
            printerInfo.printer_type == "bluetooth" && printerInfo.printer_brand == "universal" -> {
                if (PrintTaskSender.getStatus(printerInfo.sn, printerInfo.printer_brand)) {
                    onSuccess()
                } else {
                    BluetoothHelper.getBondedDevices()?.forEach { device ->
                        if (device.address == printerInfo.sn) {
                            // The old connection for this sn is released before connecting again.
                            PrinterService.releaseConnection(printerInfo.sn)
                            PrinterService.connectBluetooth(device, onSuccess = {
                                onSuccess()
                            })
                        }
                    }
                }
            }
            else -> {
                // Other brands are never connected here; onSuccess runs only if the printer
                // already reports a connection.
                if (PrintTaskSender.getStatus(printerInfo.sn, printerInfo.printer_brand)) {
                    onSuccess()
                }
            }
        }
    }

    fun pingPrinter(deviceSn: String, brand: String) {
        PrintTaskSender.pingPrinter(deviceSn, brand)
    }

    /**
     * Shows text on every non-universal printer whose driver reports LCD support; entries sharing
     * a brand each call their driver, so the text can be sent twice.
     */
    fun showLcdText(printerList: List<PrinterEntity>?, text: String, duration: Long) {
        printerList?.forEach {
            if (it.printer_brand != "universal") {
                val driver = PrinterService.getPrinterDriver(it.printer_brand)
                driver?.let { printerDriver ->
                    if (printerDriver.getPrinter()?.isSupportLcd() == true) {
                        printerDriver.getPrinter()!!.showLcdText(text, duration)
                    }
                }
            }
        }
    }

    /**
     * Opens the drawer of each listed printer on the IO dispatcher, passing the invoice setting
     * from DeviceSettings.
     */
    suspend fun openCashBoxes(printerList: List<PrinterEntity>) {
        withContext(Dispatchers.IO) {
            printerList.forEach { printer ->
                PrintTaskSender.openCashDrawer(
                    printer.sn, printer.printer_brand, DeviceSettings.isOpenDrawerInvoice(), printer.printer_type
                )
            }

            try {
                // Called once after the loop, even for an empty list; any exception is printed and
                // swallowed, so the method still completes.
                IminSDKManager.opencashBox()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts scanning on every non-universal printer that supports it, without stopping at the
     * first; returns true if at least one start succeeded.
     */
    fun startScanOnPrinters(activity: Activity, printerList: List<PrinterEntity>?, scanType: String?): Boolean {
        var started = false
        printerList?.forEach {
            if (it.printer_brand != "universal") {
                val driver = PrinterService.getPrinterDriver(it.printer_brand)
                driver?.let { printerDriver ->
                    if (printerDriver.getPrinter()?.isSupportScan() == true) {
                        if (printerDriver.getPrinter()!!.startScan(activity, scanType)) {
                            started = true
                        }
                    }
                }
            }
        }
        return started
    }

    /**
     * Asks every scan-capable non-universal printer to read the intent and returns an empty map if
     * none gives a result.
     */
    fun handleScanResult(printerList: List<PrinterEntity>?, intent: Intent): Map<String, Any> {
        var result: Map<String, Any> = emptyMap()
        printerList?.forEach {
            if (it.printer_brand != "universal") {
                val driver = PrinterService.getPrinterDriver(it.printer_brand)
                driver?.let { printerDriver ->
                    if (printerDriver.getPrinter()?.isSupportScan() == true) {
                        val currentPrinterModel = printerDriver.getPrinter()!!
                        val state = currentPrinterModel.handleScanResult(intent)
                        if (state.isNotEmpty()) {
                            // A later printer's non-empty result replaces an earlier one, so the
                            // last one in list order wins.
                            result = state
                        }
                    }
                }
            }
        }
        return result
    }

    fun buildCenteredDivider(word: String, printWidth: Int): String {
        return if (printWidth == 0) {
            "--------------------------------"
        } else {
            "------------------------------------------------"
        }.run {
            // Example: "TOTAL" on the 32-dash base gives two = 27 and three = 13, so 13 dashes go
            // before the word and 14 after it, totalling 32 columns.
            val one = count { it == '-' }
            val two = one - PrinterHelper.displayWidth(word)
            val three = two / 2
            "-".repeat(three) + word + "-".repeat(three + two % 2)
        }
    }
}
