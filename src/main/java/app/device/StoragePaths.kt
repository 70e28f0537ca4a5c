/*
 * Returns absolute paths of the app's external and internal files directories, using an empty
 * string when getExternalFilesDir returns null.
 */
package app.device

import android.content.Context

object StoragePaths {
    fun getExternalFilesPath(context: Context): String =
        context.getExternalFilesDir(null)?.absolutePath ?: ""

    fun getInternalFilesPath(context: Context): String = context.filesDir.absolutePath
}
