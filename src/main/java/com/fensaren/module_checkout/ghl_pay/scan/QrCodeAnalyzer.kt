/*
 * Turns each CameraX frame into a rotated bitmap, then an OpenCV Mat, and runs WeChatQRCode
 * detection on it. Decoded texts and the bounding boxes of detected codes go to the listener
 * together with the Mat's width and height. A frame that yields a result stays open in
 * currentImage, and a frame without one is closed here.
 */
package com.fensaren.module_checkout.ghl_pay.scan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.imgproc.Imgproc
import render.BitmapUtils
import app.render.YuvToRgbConverter

/**
 * CameraX 获取摄像头图像，然后交给这个类去解析
 */
class QrCodeAnalyzer(
    private val context: Context,
    private val weChatQRCode: WeChatQRCode,
    private val listener: (Int, Int, List<String>, List<Rect>) -> Unit
) : ImageAnalysis.Analyzer {

    /**
     * Last frame received, which stays open after a successful decode.
     */
    var currentImage: ImageProxy? = null

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        currentImage = image

        // 转换图片格式：Image 格式转换为 Bitmap
        val yuvToRgbConverter = YuvToRgbConverter(context)
        val bmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        // If the proxy has no underlying Image, the bitmap stays blank.
        image.image?.let { yuvToRgbConverter.convert(it, bmp) }
        // 图片旋转了 90 度，这里旋转回来
        val bitmap = BitmapUtils.rotate(bmp, 90)

        // 转换图片格式：Bitmap 格式转换为 OpenCV 的 Mat 格式（Matrix）
        // 注意，这里的宽高不是旋转之后的，而是直接从 image 参数获取的原生宽高
        val bitmapMat = Mat(image.width, image.height, CvType.CV_8UC1)
        // bitmapToMat resizes the Mat to the bitmap, so cols and rows reflect the rotated image.
        Utils.bitmapToMat(bitmap, bitmapMat)

        val qrCodePoints = mutableListOf<Mat>()
        // 解析出来的内容
        val decodedInfo = weChatQRCode.detectAndDecode(bitmapMat, qrCodePoints)
        // 二维码坐标
        val points = mutableListOf<Rect>()
        // Adds one axis-aligned Rect for each detected code's corner Mat.
        for (index in qrCodePoints.indices) {
            points.add(Imgproc.boundingRect(qrCodePoints[index]))
        }

        if (decodedInfo.isNotEmpty()) {
            // 回传解析的内容和二维码坐标
            listener(bitmapMat.cols(), bitmapMat.rows(), decodedInfo, points)
        } else {
            // 没识别到二维码的话，回收 ImageProxy
            image.close()
        }
        bitmapMat.release()
        qrCodePoints.forEach { it.release() }
        // Rotate may return the same instance, and this check avoids recycling it twice.
        if (bitmap !== bmp) bitmap.recycle()
        bmp.recycle()
    }
}
