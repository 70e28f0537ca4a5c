package app.image

import android.content.Context
import java.io.File

object ContextUtils {

    /** The app's cache directory, created if it was removed meanwhile. */
    fun getCacheDirectory(context: Context): File = context.cacheDir.apply { mkdirs() }
}
