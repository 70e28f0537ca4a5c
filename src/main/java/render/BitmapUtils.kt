package render

import android.graphics.Bitmap

/** Bitmap helpers of the scan pages (app.render.BitmapUtil). */
object BitmapUtils {
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap = app.render.BitmapUtil.rotate(bitmap, degrees)
}
