/*
 * Builds one ESC/POS byte stream for a receipt. encode writes ESC_INIT and then handles the lines
 * in order: cuts go out as bytes, images and QR codes go through writeRaster, and text goes
 * through writeLine, which either writes printer text commands or draws the line with textBitmap
 * and rasterises it. columnsText first flattens multi-column rows into one padded string. Text and
 * QR bitmaps take their size from dotsWidth.
 */
package app.escpos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.fensaren.data.printer.common_template.CommonPrintType
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import print.template.PrintLine

/**
 * Turns print lines into ESC/POS bytes for a receipt printer. Plain-ASCII lines go out as text
 * (alignment, bold and size as ESC/POS commands); lines with other characters, right-to-left
 * receipts, QR codes and images are drawn and sent as raster images (GS v 0). A Cut line feeds and
 * cuts the paper.
 *
 * printWidth is the paper width in mm (58 or 80), resolution "180dpi" or "203dpi";
 * manualWidth, when above 0, is the printable width in dots and wins over both.
 */
object EscPosEncoder {

    private val ESC_INIT = byteArrayOf(0x1B, 0x40)
    private val CUT = byteArrayOf(0x1D, 0x56, 0x42, 0x00)

    /**
     * Example: 80 mm at "203dpi" gives 576 dots and 58 mm at "180dpi" gives 360. Any resolution
     * not starting with "203" takes the lower value, and any printWidth up to 58 counts as the
     * narrow paper.
     */
    fun dotsWidth(printWidth: Int, resolution: String, manualWidth: Int): Int {
        if (manualWidth > 0) return manualWidth
        val dpi203 = resolution.startsWith("203")
        return when {
            printWidth <= 58 -> if (dpi203) 384 else 360
            else -> if (dpi203) 576 else 512
        }
    }

    /** Characters of the normal font on one line. */
    fun charsPerLine(printWidth: Int, manualWidth: Int): Int {
        // With a manual width the count is one character per 12 dots, so 576 dots give 48.
        if (manualWidth > 0) return manualWidth / 12
        return if (printWidth <= 58) 32 else 48
    }

    fun encode(
        lines: List<PrintLine>,
        printWidth: Int,
        rightToLeft: Boolean,
        resolution: String,
        manualWidth: Int,
    ): ByteArray {
        val out = ByteArrayOutputStream()
        val dots = dotsWidth(printWidth, resolution, manualWidth)
        // Column budget for multi-column rows, one character per 12 dots: 384 dots give 32.
        val chars = dots / 12
        out.write(ESC_INIT)
        for (line in lines) {
            when (line.type) {
                CommonPrintType.Cut -> {
                    out.write(byteArrayOf(0x1B, 0x64, 0x04))
                    out.write(CUT)
                }
                // An Image line without a bitmap writes nothing.
                CommonPrintType.Image -> line.bitmap?.let { writeRaster(out, it, line.align) }
                // The QR code is a square half the dot width, for example 288 px on 576 dots.
                CommonPrintType.QrCode -> writeRaster(out, qrBitmap(line.contentText, dots / 2), line.align)
                CommonPrintType.Tests -> {
                    // A row takes the largest font size among its cells, or the line's own size
                    // when it has no cells. At size 2 or above the budget halves, so 48 columns
                    // become 24.
                    val fontSize = line.listPrintLine?.maxOfOrNull { it.fontSize } ?: line.fontSize
                    val text = columnsText(line.listPrintLine.orEmpty(), if (fontSize >= 2) chars / 2 else chars)
                    // The flattened row is sent as a single left-aligned line because columnsText
                    // has already placed each cell.
                    writeLine(out, line.copy(type = CommonPrintType.Test, contentText = text, align = "left",
                        fontSize = fontSize),
                        rightToLeft, dots)
                }
                CommonPrintType.Test -> writeLine(out, line, rightToLeft, dots)
            }
        }
        return out.toByteArray()
    }

    /**
     * Only printable ASCII counts. A tab, a newline or any non-ASCII character sends the line down
     * the raster path, while an empty string counts as ASCII.
     */
    private fun isAscii(text: String) = text.all { it.code in 0x20..0x7E }

    /**
     * Each char below 0x80 takes one column and any other char takes two.
     */
    private fun width(text: String) = text.sumOf { if (it.code < 0x80) 1L else 2L }.toInt()

    /**
     * The cells spread over the line: the first on the left, the last on the right, any in between
     * centred in their share.
     */
    fun columnsText(cells: List<PrintLine>, chars: Int): String {
        if (cells.isEmpty()) return ""
        if (cells.size == 1) return cells[0].contentText
        // Example with 32 columns and cells "Item", "x2", "9.00": share is 10. "Item" gets 6
        // spaces after it, and "x2" is centred with 4 spaces on each side. The last cell gets the
        // remaining 12 columns, 8 spaces plus "9.00", for 32 in all.
        val share = chars / cells.size
        val sb = StringBuilder()
        cells.forEachIndexed { index, cell ->
            val text = cell.contentText
            val room = if (index == cells.lastIndex) chars - width(sb.toString()) else share
            // Inner cells keep at least one space, so an overlong cell never touches the next. The
            // last cell may get no padding, and then the line runs past chars.
            val pad = (room - width(text)).coerceAtLeast(if (index == cells.lastIndex) 0 else 1)
            when {
                index == 0 -> sb.append(text).append(" ".repeat(pad))
                index == cells.lastIndex -> sb.append(" ".repeat(pad)).append(text)
                else -> sb.append(" ".repeat(pad / 2)).append(text).append(" ".repeat(pad - pad / 2))
            }
        }
        return sb.toString()
    }

    private fun writeLine(out: ByteArrayOutputStream, line: PrintLine, rightToLeft: Boolean, dots: Int) {
        val text = line.contentText
        // Printer text is used only for left-to-right ASCII lines, since the text bytes are
        // written as US-ASCII; all other lines are drawn.
        if (!rightToLeft && isAscii(text)) {
            val align = when (line.align) {
                "center" -> 1
                "right" -> 2
                else -> 0
            }
            // Every font size of 2 or above maps to the same single enlarged setting.
            val size = if (line.fontSize >= 2) 0x11 else 0x00
            out.write(byteArrayOf(0x1B, 0x61, align.toByte()))
            out.write(byteArrayOf(0x1B, 0x45, if (line.isBold) 1 else 0))
            out.write(byteArrayOf(0x1D, 0x21, size.toByte()))
            out.write(text.toByteArray(Charsets.US_ASCII))
            out.write(0x0A)
            // Writes the same three commands with zero values, so the next line does not inherit
            // this line's alignment, bold or size.
            out.write(byteArrayOf(0x1D, 0x21, 0x00, 0x1B, 0x45, 0x00, 0x1B, 0x61, 0x00))
        } else {
            // Sent left-aligned because the bitmap spans the whole width and already places the
            // text inside it.
            writeRaster(out, textBitmap(line, rightToLeft, dots), "left")
        }
        // lineSpace adds that many blank feeds; a negative value adds none.
        repeat(line.lineSpace.coerceAtLeast(0)) { out.write(0x0A) }
    }

    private fun textBitmap(line: PrintLine, rightToLeft: Boolean, dots: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = if (line.fontSize >= 2) 48f else 24f
            typeface = if (line.isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        // The bitmap height is 1.25 times the text size: 30 px for normal text and 60 px for
        // large.
        val height = (paint.textSize * 1.25f).toInt()
        val bitmap = Bitmap.createBitmap(dots, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val textWidth = paint.measureText(line.contentText)
        // On right-to-left receipts a left alignment is mirrored to right, while centre and right
        // stay as they are.
        val align = if (rightToLeft && line.align == "left") "right" else line.align
        val x = when (align) {
            "center" -> (dots - textWidth) / 2
            "right" -> dots - textWidth
            else -> 0f
        }
        // Text wider than the paper starts at x 0 and is cut off at the right edge; the baseline
        // sits one text size down from the top.
        canvas.drawText(line.contentText, x.coerceAtLeast(0f), paint.textSize, paint)
        return bitmap
    }

    private fun qrBitmap(content: String, size: Int): Bitmap {
        // The matrix is requested at exactly size by size, and each cell becomes one black or
        // white pixel.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (y in 0 until size) for (x in 0 until size) {
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }

    /** GS v 0: the bitmap as 1-bit raster, dark pixels printed. */
    fun writeRaster(out: ByteArrayOutputStream, bitmap: Bitmap, align: String) {
        val alignCode = when (align) {
            "center" -> 1
            "right" -> 2
            else -> 0
        }
        // Rows are padded to whole bytes: 384 px give 48 bytes and 385 px give 49.
        val widthBytes = (bitmap.width + 7) / 8
        val height = bitmap.height
        out.write(byteArrayOf(0x1B, 0x61, alignCode.toByte()))
        // Width in bytes and height in rows are each written low byte first, so 48 bytes and 30
        // rows become 0x30 0x00 0x1E 0x00.
        out.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00,
            (widthBytes and 0xFF).toByte(), (widthBytes shr 8 and 0xFF).toByte(),
            (height and 0xFF).toByte(), (height shr 8 and 0xFF).toByte()))
        val row = ByteArray(widthBytes)
        for (y in 0 until height) {
            row.fill(0)
            for (x in 0 until bitmap.width) {
                val pixel = bitmap.getPixel(x, y)
                // Luminance is weighted in thousandths. A pixel prints only when its alpha is
                // above 127 and its luminance is below 128, so transparent pixels and mid grey
                // (128,128,128) stay blank.
                val luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // The leftmost pixel of each byte is its top bit: x 9 sets 0x40 in byte 1.
                    row[x / 8] = (row[x / 8].toInt() or (0x80 shr (x % 8))).toByte()
                }
            }
            out.write(row)
        }
        // Alignment is set back to left so that later text is not affected.
        out.write(byteArrayOf(0x1B, 0x61, 0x00))
    }
}
