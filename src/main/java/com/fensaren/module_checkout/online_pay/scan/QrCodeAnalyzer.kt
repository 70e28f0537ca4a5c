/*
 * Decodes QR codes from camera frames. Each frame is converted from YUV to an RGB bitmap, rotated,
 * copied into an OpenCV matrix and passed to the native WeChat detector. When any text is decoded,
 * the listener receives the matrix size, the decoded strings and one upright bounding box per
 * detected point set.
 */
package com.fensaren.module_checkout.online_pay.scan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import app.render.BitmapUtil
import app.render.YuvToRgbConverter
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.imgproc.Imgproc

class QrCodeAnalyzer(
    private val context: Context,
    private val weChatQRCode: WeChatQRCode,
    private val listener: (
        width: Int,
        height: Int,
        outputs: List<String>,
        points: List<Rect>
    ) -> Unit
) : ImageAnalysis.Analyzer {
    /**
     * Holds the last frame passed to analyze; it is overwritten on every call and never cleared
     * here.
     */
    var image: ImageProxy? = null

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        this.image = image
        val yuvToRgbConverter = YuvToRgbConverter(context)
        val bitmap =
            Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        // If the proxy has no underlying image, the bitmap stays blank and decoding finds nothing.
        image.image?.let { yuvToRgbConverter.convert(it, bitmap) }
        var degrees = 90
        val bp = BitmapUtil.rotate(bitmap, degrees)
        val mat = Mat(image.width, image.height, CvType.CV_8UC1)
        Utils.bitmapToMat(bp, mat)
        var points = arrayListOf<Mat>()
        val conte = weChatQRCode.detectAndDecode(mat, points);
        var newBox = points.map { Imgproc.boundingRect(it) }
        // The frame stays open once a code is found; it is closed only when nothing was decoded
        if (conte.isNotEmpty()) {
            listener(mat.cols(), mat.rows(), conte, newBox);
        } else {
            image.close()
        }
        mat.release()
        points.forEach { it.release() }
        // The rotated bitmap is recycled separately only when rotation produced a new object, so
        // the same bitmap is never recycled twice.
        if (bp !== bitmap) bp.recycle()
        bitmap.recycle()
    }
}
