package app.image

import android.graphics.Bitmap

/** [bitmap] as a mutable ARGB_8888 copy (what the QR decoder's Mat conversion takes). */
fun copyToArgb8888(bitmap: Bitmap): Bitmap =
    if (bitmap.config == Bitmap.Config.ARGB_8888 && bitmap.isMutable) bitmap
    else bitmap.copy(Bitmap.Config.ARGB_8888, true)
