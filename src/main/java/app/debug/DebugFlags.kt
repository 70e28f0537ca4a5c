package app.debug

import com.blankj.utilcode.util.AppUtils

/**
 * Debug switches: whether this is a debuggable build, the hidden "code help" switch, and the cache
 * keys under which the remote log filters are kept.
 */
object DebugFlags {

    private var codeHelpEnabled = false

    /** True for a debuggable build of the app. */
    fun isDebug(): Boolean = AppUtils.isAppDebug()

    /** isDebug under the names other callers use. */
    fun isEnabled(): Boolean = isDebug()

    fun isDebugEnabled(): Boolean = isDebug()

    fun isCodeHelpEnabled(): Boolean = codeHelpEnabled

    fun setCodeHelpEnabled(enabled: Boolean) {
        codeHelpEnabled = enabled
    }

    /** Cache key of the stored "code help" switch. */
    fun codeHelpKey(): String = "debug_code_help"

    /** Cache key of the net-log filter received over the websocket. */
    fun netLogFilterKey(): String = "net_log_filter"

    /** Cache key of the file-log filter received over the websocket. */
    fun fileLogFilterKey(): String = "file_log_filter"
}
