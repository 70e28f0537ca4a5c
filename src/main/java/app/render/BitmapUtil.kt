package app.render

import android.graphics.Bitmap
import android.graphics.Matrix

/** Bitmap helpers of the scan pages. */
object BitmapUtil {
    /** [bitmap] turned by [degrees] clockwise (the camera frame to the screen's orientation). */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap = rotate(bitmap, degrees.toInt())
}
