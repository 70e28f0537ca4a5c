package util

import app.common.util.ToastHelper

/** Steps taken before a CRM dialog opens another screen. */
object NavigationHelper {

    /** Clears a pending toast, so it doesn't stay over the screen that opens next. */
    fun beforeNavigate() {
        ToastHelper.cancelToast()
    }
}
