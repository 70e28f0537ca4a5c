/*
 * Stand-in for the WeChat QR code decoder sample (com.example.wechatqrcodenative, a native
 * OpenCV-contrib wrapper that is not served anywhere). It decodes with ZXing instead: same call,
 * same results (the texts of the codes found and, per code, a Mat of its corner points).
 */
package com.example.wechatqrcodenative

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point

class WeChatQRCode {

    /**
     * Finds and decodes the QR codes in [img] (grey, RGB or RGBA, 8 bits a channel). For each code
     * found its corner points are added to [points], in the order of the returned texts.
     */
    fun detectAndDecode(img: Mat, points: MutableList<Mat>): List<String> {
        val width = img.cols()
        val height = img.rows()
        if (width <= 0 || height <= 0) return emptyList()
        val channels = img.channels()
        val pixels = ByteArray(width * height * channels)
        val src = if (img.depth() == CvType.CV_8U) img else Mat().also { img.convertTo(it, CvType.CV_8U) }
        src.get(0, 0, pixels)
        val luminance = ByteArray(width * height)
        for (i in 0 until width * height) {
            luminance[i] = if (channels >= 3) {
                val r = pixels[i * channels].toInt() and 0xff
                val g = pixels[i * channels + 1].toInt() and 0xff
                val b = pixels[i * channels + 2].toInt() and 0xff
                ((r * 299 + g * 587 + b * 114) / 1000).toByte()
            } else {
                pixels[i * channels]
            }
        }
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        val results = try {
            QRCodeMultiReader().decodeMultiple(
                BinaryBitmap(HybridBinarizer(source)),
                mapOf(DecodeHintType.TRY_HARDER to true)
            )
        } catch (e: NotFoundException) {
            return emptyList()
        }
        val texts = ArrayList<String>()
        for (result in results) {
            texts.add(result.text)
            val corners = result.resultPoints.orEmpty().filterNotNull()
                .map { Point(it.x.toDouble(), it.y.toDouble()) }
            points.add(MatOfPoint2f(*corners.toTypedArray()))
        }
        return texts
    }
}
