package tspl

import android.graphics.Bitmap
import android.graphics.Color
import channel.TspChannel
import java.io.ByteArrayOutputStream

/**
 * Builds one TSPL label job (SIZE, GAP, CLS, TEXT, QRCODE, BITMAP, PRINT) and sends it over the
 * label printer's channel. Sizes are in millimetres, positions in dots (8 dots per mm at 203 dpi).
 */
class TspConnection(private val channel: TspChannel?) {

    private val buffer = ByteArrayOutputStream()

    private fun command(text: String): TspConnection {
        buffer.write((text + "\r\n").toByteArray(Charsets.UTF_8))
        return this
    }

    private fun quote(text: String): String = text.replace("\"", "\\[\"]")

    fun size(widthMm: Int, heightMm: Int) = command("SIZE $widthMm mm,$heightMm mm")

    fun gap(gapMm: Int) = command("GAP $gapMm mm,0 mm")

    fun direction(direction: Int) = command("DIRECTION $direction")

    fun codePageUtf8() = command("CODEPAGE UTF-8")

    fun cls() = command("CLS")

    fun text(x: Int, y: Int, content: String, font: String = "3", multiplier: Int = 1) =
        command("TEXT $x,$y,\"$font\",0,$multiplier,$multiplier,\"${quote(content)}\"")

    fun qrCode(x: Int, y: Int, cellWidth: Int, content: String) =
        command("QRCODE $x,$y,L,$cellWidth,A,0,\"${quote(content)}\"")

    /**
     * A bitmap drawn at (x, y): dark pixels print (bit 0), light ones stay blank (bit 1).
     */
    fun bitmap(x: Int, y: Int, bitmap: Bitmap): TspConnection {
        val widthBytes = (bitmap.width + 7) / 8
        val data = ByteArray(widthBytes * bitmap.height) { 0xFF.toByte() }
        for (row in 0 until bitmap.height) {
            for (col in 0 until bitmap.width) {
                val pixel = bitmap.getPixel(col, row)
                val luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
                val dark = Color.alpha(pixel) > 127 && luminance < 128
                if (dark) {
                    val index = row * widthBytes + col / 8
                    data[index] = (data[index].toInt() and (0x80 shr (col % 8)).inv()).toByte()
                }
            }
        }
        buffer.write("BITMAP $x,$y,$widthBytes,${bitmap.height},0,".toByteArray(Charsets.US_ASCII))
        buffer.write(data)
        buffer.write("\r\n".toByteArray(Charsets.US_ASCII))
        return this
    }

    fun print(copies: Int = 1) = command("PRINT 1,$copies")

    /** The bytes built so far. */
    fun bytes(): ByteArray = buffer.toByteArray()

    /**
     * Sends the job built so far and starts a new one. False when there is no connected channel.
     */
    fun send(): Boolean {
        val target = channel ?: return false
        if (!target.isConnected) return false
        val data = buffer.toByteArray()
        buffer.reset()
        target.sendData(data)
        return true
    }
}
