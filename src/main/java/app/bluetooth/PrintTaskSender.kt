package app.bluetooth

import android.graphics.Bitmap
import app.escpos.EscPosEncoder
import app.printer.helper.PrintDispatcher
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import java.io.ByteArrayOutputStream
import model.OrderInfo
import print.template.PrintLine
import printer.tag.PrinterConnector

/**
 * Sends receipt content line by line to a printer known by its sn: a connected LAN printer through
 * PrinterConnector, a USB or Bluetooth printer through PrinterService, a brand printer (brand other
 * than "universal") through its brand driver. Text becomes ESC/POS (EscPosEncoder).
 */
object PrintTaskSender {

    /** The per-printer lock (LockProvider) under the names the report printers use. */
    object LockProvider {
        fun getLock(sn: String) = app.bluetooth.LockProvider.getLock(sn)
        fun lockFor(sn: String) = app.bluetooth.LockProvider.getLock(sn)
    }

    object LockSingleTon {
        fun getLock(sn: String) = app.bluetooth.LockProvider.getLock(sn)
    }

    fun getLock(sn: String) = app.bluetooth.LockProvider.getLock(sn)

    /** Whether the printer is connected (PrinterService.isConnected). */
    fun getStatus(sn: String?, brand: String): Boolean = app.bluetooth.PrinterService.isConnected(sn, brand)

    private const val DEFAULT_PAPER_WIDTH = 80

    @Volatile
    private var currentConnectTime = 0L

    fun getCurrenConnectTime(): Long = currentConnectTime

    fun setCurrentConnectTime(time: Long) {
        currentConnectTime = time
    }

    private fun send(bytes: ByteArray, deviceSn: String, brand: String) {
        when {
            brand != "universal" && brand != "brother" -> {
                PrinterService.getBrandConnection(brand)?.takeIf { it.isConnected }?.setWriteData(bytes)
            }
            PrinterConnector.connectedPrinters.containsKey(deviceSn) -> {
                PrinterConnector.print(PrinterInfoModel(deviceSn, PrinterConnectType.lan, brand), PrintDataModel(content = bytes))
            }
            else -> PrinterService.write(bytes, deviceSn, null, "", false)
        }
    }

    /**
     * One line of text. fontWidth/fontHeight above 0 print it large; limitCount above 0 wraps it at
     * that many characters. lineMode > 1 marks columns joined by "~!!split!!~" (brand printers),
     * printed here as one line with the columns spread over it.
     */
    fun printText(
        text: String,
        language: String,
        fontWidth: Int,
        fontHeight: Int,
        align: String,
        isBold: Boolean,
        deviceSn: String,
        brand: String,
        paperType: String,
        lineMode: Int,
        lineSpacing: Int,
        limitCount: Int,
    ) {
        val size = if (fontWidth > 0 || fontHeight > 0) 2 else 1
        val lines = if (lineMode > 1) {
            val cells = text.split("~!!split!!~").mapIndexed { index, cell ->
                PrintLine(CommonPrintType.Test, cell, align = if (index == 0) "left" else "right")
            }
            listOf(PrintLine(CommonPrintType.Tests, fontSize = size, isBold = isBold, listPrintLine = cells))
        } else if (limitCount > 0 && text.length > limitCount) {
            text.chunked(limitCount).map { PrintLine(CommonPrintType.Test, it, size, align, isBold) }
        } else {
            listOf(PrintLine(CommonPrintType.Test, text, size, align, isBold))
        }
        val rightToLeft = language == "iw" || language == "he" || language == "ar"
        send(EscPosEncoder.encode(lines, DEFAULT_PAPER_WIDTH, rightToLeft, "203dpi", 0), deviceSn, brand)
        repeat(lineSpacing.coerceIn(0, 10)) { send(byteArrayOf(0x0A), deviceSn, brand) }
    }

    /**
     * Columns of a brand printer (widths in characters), printed as one line.
     */
    fun printColumns(texts: Array<String>, widths: IntArray, styles: Array<FontStyle>, brand: String) {
        val sb = StringBuilder()
        texts.forEachIndexed { index, text ->
            val width = widths.getOrElse(index) { text.length }
            val pad = (width - text.length).coerceAtLeast(0)
            when (styles.getOrNull(index)?.align) {
                Align.RIGHT -> sb.append(" ".repeat(pad)).append(text)
                Align.CENTER -> sb.append(" ".repeat(pad / 2)).append(text).append(" ".repeat(pad - pad / 2))
                else -> sb.append(text).append(" ".repeat(pad))
            }
        }
        val bold = styles.any { it.isBold }
        val line = PrintLine(CommonPrintType.Test, sb.toString(), isBold = bold)
        PrinterService.getBrandConnection(brand)?.takeIf { it.isConnected }
            ?.setWriteData(EscPosEncoder.encode(listOf(line), DEFAULT_PAPER_WIDTH, false, "203dpi", 0))
    }

    fun printImage(bitmap: Bitmap, deviceSn: String, brand: String) {
        val out = ByteArrayOutputStream()
        EscPosEncoder.writeRaster(out, bitmap, "center")
        send(out.toByteArray(), deviceSn, brand)
    }

    /** ESC @: clears the printer's buffer and settings. */
    fun resetPrinter(deviceSn: String, brand: String) {
        send(byteArrayOf(0x1B, 0x40), deviceSn, brand)
    }

    /** DLE EOT 1: asks the printer for its status, which keeps an idle link alive. */
    fun pingPrinter(deviceSn: String, brand: String) {
        send(byteArrayOf(0x10, 0x04, 0x01), deviceSn, brand)
    }

    /**
     * ESC p: a pulse on drawer pin 2. isOpenDrawerInvoice is the shop's setting to open the drawer
     * with the invoice; the pulse is sent either way when asked for explicitly.
     */
    fun openCashDrawer(sn: String, brand: String, isOpenDrawerInvoice: Boolean, printerType: String) {
        val pulse = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())
        if (printerType == "lan" && brand == "universal") {
            PrinterConnector.print(PrinterInfoModel(sn, PrinterConnectType.lan, brand), PrintDataModel(content = pulse))
        } else {
            send(pulse, sn, brand)
        }
    }

    /**
     * Prints a stored job again (its copies), under the given task id.
     */
    /**
     * Prints a stored job again under the field names of the print status view model: the lines
     * (projectId), printer sn, type (trdShopId), brand (buyId) and width (barHeight), and the job id
     * of this copy (addPrintOrderId; empty for none).
     */
    fun addPrintTask(
        projectId: List<PrintLine>?,
        printSn: String?,
        orderId: String?,
        trdShopId: String?,
        buyId: String?,
        printTitle: String?,
        printContent: String?,
        printType: String?,
        addPrintOrderId: String?,
        addWorkTimestamp: Long?,
        userId: String,
        dpi: String,
        barHeight: Int?,
    ) = addPrintTask(
        OrderInfo(
            lines = projectId, printSn = printSn, printerType = trdShopId, printerBrand = buyId,
            printWidth = barHeight, dpi = dpi, orderId = orderId, receiptType = printTitle ?: printType,
            orderNumber = addPrintOrderId, mealNumber = printContent,
        ),
        addPrintOrderId ?: ""
    )

    /**
     * The same under the field names of the printer status service: lines (data), printer type
     * (heBrewData), brand (shopName), sn (serial), width (orderTotal), dpi (productVersion) and the
     * job id of this copy (orderNo).
     */
    fun addPrintTask(
        data: List<PrintLine>?,
        heBrewData: String?,
        shopName: String?,
        serial: String?,
        type: String?,
        orderId: String?,
        orderTotal: Int?,
        payStatus: String?,
        orderNo: String?,
        taskTimeStamp: Long?,
        printCNData: Boolean,
        orderCurrency: String,
        productVersion: String,
        isThermal: Boolean,
    ) = addPrintTask(
        OrderInfo(
            lines = data, printSn = serial, printerType = heBrewData, printerBrand = shopName,
            printWidth = orderTotal, dpi = productVersion, orderId = orderId, receiptType = type,
            orderNumber = orderNo, mealNumber = payStatus,
        ),
        orderNo ?: ""
    )

    /**
     * The same under the field names of the print jobs view model: lines (content), width
     * (paperType), brand (definePrinterName), printer type (tableNo), sn (ipAddress) and the job id
     * of this copy (orderNo).
     */
    fun sendPrintTask(
        content: List<PrintLine>?,
        type: String?,
        orderId: String?,
        paperType: Int?,
        definePrinterName: String?,
        tableNo: String?,
        status: String?,
        model: String?,
        orderNo: String,
        addTime: Long?,
        printCustomerLabel: Boolean,
        ipAddress: String,
        dpi: String,
        templateProfile: String?,
    ) = addPrintTask(
        OrderInfo(
            lines = content, printSn = ipAddress, printerType = tableNo, printerBrand = definePrinterName,
            printWidth = paperType, dpi = dpi, orderId = orderId, receiptType = type ?: templateProfile,
            orderNumber = orderNo,
        ),
        orderNo
    )

    fun addPrintTask(orderInfo: OrderInfo, taskId: String) {
        val sn = orderInfo.printSn ?: return
        val lines = orderInfo.lines ?: return
        val printer = PrinterEntity(
            sn = sn,
            printer_type = orderInfo.printerType ?: "lan",
            printer_brand = orderInfo.printerBrand ?: "universal",
            print_width = orderInfo.printWidth ?: 0,
            printerResolution = orderInfo.dpi,
        )
        PrintDispatcher.dispatcher.printInBatches(printer, lines, taskId.ifEmpty { null })
    }
}
