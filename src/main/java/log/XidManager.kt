package log

import app.log.Defaults

/** The trace id error logs fall back to (Defaults.DefaultXid), under the name some callers import. */
object XidManager {
    fun getXid(): String? = Defaults.DefaultXid.get()
}
