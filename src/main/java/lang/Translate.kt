package lang

import com.blankj.utilcode.util.Utils

/**
 * The app's text for [key] (a string resource name, e.g. "ipos_pays"); the key itself when the
 * app has no such string.
 */
fun translate(key: String): String {
    val app = Utils.getApp()
    val id = app.resources.getIdentifier(key, "string", app.packageName)
    return if (id != 0) app.getString(id) else key
}
