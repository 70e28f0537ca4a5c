/*
 * Renders text as a 500 by 500 black-and-white QR code bitmap, UTF-8 encoded with no quiet-zone
 * margin.
 */
package app.common.util

import android.graphics.Bitmap
import android.graphics.Color
import app.log.LogUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.Hashtable

object QrCodeGenerator {
    /**
     * 生成二维码方法
     */
    fun createQrCode(text: String): Bitmap {
        // 生成二维码的尺寸
        val codeWidth = 500
        val codeHeight = 500
        val bitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888)

        // 设置二维码的参数
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8" // 设置编码字符集
        hints[EncodeHintType.MARGIN] = 0 // 设置边框宽度

        // MultiFormatWriter hands the QR_CODE format to its QR writer.
        val writer = MultiFormatWriter()
        try {
            // 生成二维码
            val bitMatrix =
                writer.encode(text, BarcodeFormat.QR_CODE, codeWidth, codeHeight, hints)
            // Copies the matrix pixel by pixel, with set modules black and all others white.
            for (i in 0 until codeWidth) {
                for (j in 0 until codeHeight) {
                    bitmap.setPixel(i, j, if (bitMatrix[i, j]) Color.BLACK else Color.WHITE)
                }
            }
        } catch (e: WriterException) {
            // An encoding failure is only logged; the bitmap is returned still unfilled.
            LogUtils.writeLog("QrCodeUtil", "generateQRCode: " + e.message)
        }

        return bitmap
    }
}
