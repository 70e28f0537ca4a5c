package printer.tag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tspl.TspConnection

/**
 * Lays out one label (TagPrinterDataModel) for a TSPL printer, as TSPL text commands or as one
 * bitmap, and for the Brother driver as a bitmap.
 *
 * Layout: "#pick-up number" and "index/count" on the first line, then the dish name, its options,
 * the price, the order type and the order time; the QR code, when there is one, on the right.
 */
object TsplPrintHelper {

    private const val DOTS_PER_MM = 8
    private const val DEFAULT_WIDTH_MM = 40
    private const val DEFAULT_HEIGHT_MM = 30

    // Languages whose text the printers' built-in fonts can't draw: printed as a bitmap.
    private val bitmapLanguages = setOf("zh", "ja", "ko", "th", "iw", "he", "ar", "fa", "ru", "el", "vi")

    fun widthMm(data: TagPrinterDataModel): Int = if (data.printWidth > 0) data.printWidth else DEFAULT_WIDTH_MM

    fun heightMm(data: TagPrinterDataModel): Int = if (data.feedLength > 0) data.feedLength else DEFAULT_HEIGHT_MM

    /**
     * True when the app's language needs glyphs the printer fonts lack.
     */
    fun isBitmapModePreferred(): Boolean {
        val locale = if (LanguageUtils.isAppliedLanguage()) LanguageUtils.getAppliedLanguage() else LanguageUtils.getSystemLanguage()
        return locale?.language?.lowercase() in bitmapLanguages
    }

    fun lines(data: TagPrinterDataModel): List<String> {
        val time = if (data.orderAt > 0) {
            // orderAt may be in seconds or milliseconds.
            val millis = if (data.orderAt < 100_000_000_000L) data.orderAt * 1000 else data.orderAt
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
        } else {
            ""
        }
        return listOf(
            data.spuName,
            data.specOptions,
            data.price,
            listOf(data.orderType, data.shopName).filter { it.isNotBlank() }.joinToString(" "),
            time,
        ).filter { it.isNotBlank() }
    }

    fun printText(
        connection: TspConnection,
        data: TagPrinterDataModel,
        onSuccess: () -> Unit,
        onError: () -> Unit,
    ) {
        val width = widthMm(data)
        val height = heightMm(data)
        connection.size(width, height).gap(2).direction(1).codePageUtf8().cls()
        var y = 2 * DOTS_PER_MM
        connection.text(DOTS_PER_MM, y, data.pickUpNumber, multiplier = 1)
        val counter = "${data.index}/${data.printCount}"
        connection.text((width - 2) * DOTS_PER_MM - counter.length * 16, y, counter)
        y += 4 * DOTS_PER_MM
        lines(data).forEach { line ->
            connection.text(DOTS_PER_MM, y, line, font = "2")
            y += 3 * DOTS_PER_MM
        }
        if (data.qrCode.isNotEmpty()) {
            val cell = 3
            val qrX = (width - 2) * DOTS_PER_MM - 25 * cell
            connection.qrCode(qrX, (height - 2) * DOTS_PER_MM - 25 * cell, cell, data.qrCode)
        }
        connection.print(1)
        if (connection.send()) onSuccess() else onError()
    }

    fun printBitmap(
        connection: TspConnection,
        data: TagPrinterDataModel,
        onSuccess: () -> Unit,
        onError: () -> Unit,
    ) {
        val bitmap = renderLabel(data)
        connection.size(widthMm(data), heightMm(data)).gap(2).direction(1).cls()
        connection.bitmap(0, 0, bitmap)
        connection.print(1)
        if (connection.send()) onSuccess() else onError()
    }

    /**
     * The whole label drawn black on white at 8 dots per mm.
     */
    fun renderLabel(data: TagPrinterDataModel): Bitmap {
        val width = widthMm(data) * DOTS_PER_MM
        val height = heightMm(data) * DOTS_PER_MM
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val bold = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 4f * DOTS_PER_MM
            typeface = Typeface.DEFAULT_BOLD
        }
        val normal = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 2.6f * DOTS_PER_MM
        }
        val margin = DOTS_PER_MM.toFloat()
        var y = margin + bold.textSize
        canvas.drawText(data.pickUpNumber, margin, y, bold)
        val counter = "${data.index}/${data.printCount}"
        canvas.drawText(counter, width - margin - bold.measureText(counter), y, bold)
        y += normal.textSize * 1.3f
        lines(data).forEach { line ->
            canvas.drawText(line, margin, y, normal)
            y += normal.textSize * 1.3f
        }
        if (data.qrCode.isNotEmpty()) {
            val size = minOf(width, height) / 2
            val matrix = QRCodeWriter().encode(data.qrCode, BarcodeFormat.QR_CODE, size, size)
            val left = width - size
            val top = height - size
            for (qy in 0 until size) {
                for (qx in 0 until size) {
                    if (matrix.get(qx, qy)) bitmap.setPixel(left + qx, top + qy, Color.BLACK)
                }
            }
        }
        return bitmap
    }
}
