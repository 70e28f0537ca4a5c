/*
 * Sends receipt lines to a physical printer and decides their text direction. Callers reach one
 * lazily created instance through dispatcher and pass a line list to printInBatches. That method
 * cuts the list into chunks and hands each one to sendToPrinter, which picks a transport from the
 * printer's brand and type. isRightToLeft, which uses isHebrewLocale, sets the direction the
 * ESC/POS encoder lays text out in.
 */
package app.printer.helper

import android.view.View
import androidx.core.text.TextUtilsCompat
import app.bluetooth.LockProvider
import app.common.BooleanUtils
import app.escpos.EscPosEncoder
import app.printer2.StarPrinterManager
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import print.template.PrintLine
import printer.tag.PrinterConnector
import java.util.Locale
import java.util.Random

class PrintDispatcher private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy creation makes concurrent first calls share a single dispatcher.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PrintDispatcher() }
        val dispatcher: PrintDispatcher
            get() = instance
    }

    /**
     * 判断是否需要使用从右到左布局
     * 支持系统层面和应用层面的语言设置检查
     * 
     * @return true 如果是右到左语言（如希伯来语），false 否则
     */
    fun isRightToLeft(): Boolean {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL || isHebrewLocale()
    }

    /**
     * 检查应用当前设置的语言是否为希伯来语
     * 
     * @return true 如果应用语言设置为希伯来语 (iw) 或读取语言失败，false 否则
     */
    fun isHebrewLocale(): Boolean {
        return try {
            val locale = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage()
            } else {
                LanguageUtils.getAppContextLanguage()
            }
            locale.language.lowercase().startsWith("iw") // 希伯来语语言代码为 "iw"
        } catch (_: Exception) {
            // Because of this fallback, a language lookup failure makes the encoder lay the
            // receipt out right-to-left.
            true
        }
    }

    fun printInBatches(
        printerEntity: PrinterEntity,
        models: List<PrintLine>,
        taskId: String? = null,
    ) {
        // Lists are cut into chunks of at most 100 lines, so 250 lines become batches of 100, 100
        // and 50. An empty list sends nothing.
        val batches = models.chunked(100)
        batches.forEachIndexed { index, batch ->
            val b = batch.toMutableList()
            // Each batch gets a trailing blank Test line. It is added to a copy, so the caller's
            // list is left unchanged.
            b.add(PrintLine(CommonPrintType.Test, " ", isBold = false))
            // The job's task id goes with its last batch, so completion is reported once all of it is sent.
            sendToPrinter(printerEntity, b, if (index == batches.lastIndex) taskId else null)
        }
    }

    private fun sendToPrinter(
        printerEntity: PrinterEntity,
        list: List<PrintLine>,
        taskId: String?
    ) {
        if (printerEntity.printer_brand == "universal") {
            // A print_width of 0 selects the 58 layout width, and any other value selects 80.
            val printWidth = if (printerEntity.print_width == 0) 58 else 80
            val rightToLeft = isRightToLeft()
            // Resolution defaults to "180dpi". The manual width is passed only when
            // isResolutionManually is true; otherwise it is 0.
            val bytes = EscPosEncoder.encode(list, printWidth, rightToLeft, printerEntity.printerResolution ?: "180dpi", if (BooleanUtils.isTrue(printerEntity.isResolutionManually)) printerEntity.manuallyWidth ?: 0 else 0)
            // A batch without a task id gets a random tag, so every send still carries an
            // identifier.
            val tag = taskId ?: Random().nextInt().toString()
            // LAN printers go through PrinterConnector. Any other printer type is submitted
            // through LockProvider with isRetry false.
            if (printerEntity.printer_type == "lan") {
                PrinterConnector.print(
                    PrinterInfoModel(printerEntity.sn, PrinterConnectType.lan, printerEntity.printer_brand),
                    PrintDataModel(content = bytes, printerTaskId = tag, timestamp = System.currentTimeMillis()),
                    tag
                )
            } else {
                LockProvider.submit(
                    bytes,
                    printerEntity.sn,
                    tag,
                    printerType = printerEntity.printer_type,
                    isRetry = false
                )
            }
        } else if (printerEntity.printer_brand == "star") {
            // Star printers get the PrintLine list directly, with no ESC/POS encoding and no task
            // id. A brand other than "universal" or "star" prints nothing.
            StarPrinterManager.send(printerEntity, list)
        }
    }

}
