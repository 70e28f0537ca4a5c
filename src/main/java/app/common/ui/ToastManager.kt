package app.common.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_common.ui.view.CommonToastSize
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * App-scoped toast delegate with message visibility state.
 */
object ToastManager {

    /**
     * Event flow for page change events.
     */
    val eventFlow = MutableSharedFlow<EventModel>()

    /**
     * Message visibility state.
     */
    val toastVisible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Message text state.
     */
    val messageText: MutableState<String> = mutableStateOf("")

    /**
     * Toast text state.
     */
    val toastText: MutableState<String> = mutableStateOf("")

    /**
     * Toast icon resource ID.
     */
    var toastIconRes: Int? = null
        private set

    /**
     * Toast size.
     */
    var toastSize: CommonToastSize? = null
        private set

    /**
     * Toast duration in milliseconds.
     */
    var toastDuration: Long = 1000
        /**
         * Stays 1000 ms until the first showToast call sets it.
         */
        private set

    /**
     * Dialog params state for confirm dialog.
     */
    val dialogParams: MutableState<CommonConfirmParams?> = mutableStateOf(null)

    /**
     * Send change page events via event flow.
     *
     * @param mainPage Target main page.
     * @param webPage Optional web page.
     */
    suspend fun sendChangePageEvent(mainPage: String, webPage: String? = null) {
        // eventFlow has no replay, so a page change sent before anything collects it is not
        // delivered later.
        eventFlow.emitWithDebugLog(EventModel(
                "main_event_change_page",
                MainChangePageEventModel(mainPage, webPage)
            )
        )
    }

    /**
     * Show confirmation dialog with provided params.
     * Caller controls the params to configure title, content and callbacks etc.
     * Each callback clears the dialog state before calling the caller's callback.
     *
     * @param params Dialog configuration parameters.
     */
    fun showDialog(params: CommonConfirmParams) {
        // Each wrapper clears dialogParams before calling the caller's callback, so a dialog
        // opened from inside that callback is not wiped. copy keeps every other field of params.
        dialogParams.value = params.copy(
            onConfirm = {
                dialogParams.value = null
                params.onConfirm()
            },
            onCancel = {
                dialogParams.value = null
                params.onCancel()
            },
            onDismissRequest = {
                dialogParams.value = null
                params.onDismissRequest()
            }
        )
    }

    /**
     * Hide the message.
     */
    fun hide() {
        // This resets only the message state. Toast fields and dialogParams are left as they are.
        toastVisible.value = false
        messageText.value = ""
    }

    /**
     * Show message.
     *
     * @param text Displayed text.
     */
    fun showMessage(text: String = "") {
        // Show message with new text.
        toastVisible.value = true
        messageText.value = text
    }

    /**
     * Show toast with error information using common toast UI.
     *
     * @param text Displayed toast text.
     * @param iconRes Icon resource id.
     * @param size Toast size, default is large.
     * @param duration Toast visible duration in millis.
     */
    fun showError(
        text: String?,
        iconRes: Int? = R.drawable.ic_toast_error,
        size: CommonToastSize? = CommonToastSize.LARGE,
        duration: Long = 3000
    ) {
        // Only null falls back to the common_fail string. An empty string is shown as given.
        val finalText = text ?: StringUtils.getString(R.string.common_fail)
        showToast(
            text = finalText,
            iconRes = iconRes,
            size = size,
            duration = duration
        )
    }

    /**
     * Show toast with tips information using common toast UI.
     *
     * @param text Displayed toast text.
     * @param iconRes Icon resource id.
     * @param size Toast size, default is large.
     * @param duration Toast visible duration in millis.
     */
    fun showTips(
        text: String,
        iconRes: Int? = R.drawable.ic_toast_tips,
        size: CommonToastSize? = CommonToastSize.LARGE,
        duration: Long = 3000
    ) {
        // text is non-null here, so unlike showError and showSuccess there is no fallback string.
        showToast(
            text = text,
            iconRes = iconRes,
            size = size,
            duration = duration
        )
    }

    /**
     * Show toast with success information using common toast UI.
     *
     * @param text Displayed toast text.
     * @param iconRes Icon resource id.
     * @param size Toast size, default is large.
     * @param duration Toast visible duration in millis.
     */
    fun showSuccess(
        text: String?,
        iconRes: Int? = R.drawable.ic_toast_success,
        size: CommonToastSize? = CommonToastSize.LARGE,
        duration: Long = 1000
    ) {
        // Only null falls back to the common_success string. An empty string is kept.
        val finalText = text ?: StringUtils.getString(R.string.common_success)
        showToast(
            text = finalText,
            iconRes = iconRes,
            size = size,
            duration = duration
        )
    }

    /**
     * Show toast.
     *
     * @param text Displayed toast text.
     * @param iconRes Icon resource id.
     * @param size Toast size, default is null.
     * @param duration Toast visible duration in millis.
     */
    fun showToast(
        text: String,
        iconRes: Int? = null,
        size: CommonToastSize? = null,
        duration: Long = 1000
    ) {
        // Only toastText is snapshot state. Icon, size and duration are plain fields, so changing
        // them alone notifies no observer. With the default equality policy, showing the same text
        // again does not notify either.
        toastText.value = text
        toastIconRes = iconRes
        toastSize = size
        toastDuration = duration
    }

    /** The current toast's icon, as some screens name it. */
    val tone: Int?
        get() = toastIconRes

    /** The current toast's size, as some screens name it. */
    val position: CommonToastSize?
        get() = toastSize

    /** Page change under the names some callers use: pageId (the main page) and url (the web page). */
    @JvmName("sendChangePageEventByPageId")
    suspend fun sendChangePageEvent(pageId: String?, url: String?) {
        eventFlow.emitWithDebugLog(EventModel(
                "main_event_change_page",
                MainChangePageEventModel(pageId ?: "", url)
            ))
    }

    /** The message states and calls under the names other callers use. */
    val loadingMessage: MutableState<String>
        get() = messageText

    val toastMessage: MutableState<String>
        get() = toastText

    fun showLoading(text: String = "") = showMessage(text)

    fun showLoadingDialog() = showMessage()

    fun hideLoading() = hide()

    fun dismissDialog() {
        dialogParams.value = null
    }

    /** showMessage with the text named message; visible = false hides the message instead. */
    fun showMessage(message: String, visible: Boolean = true) {
        if (visible) showMessage(text = message) else hide()
    }

    /** showError under the names some callers use: message, iconResId, toastSize. */
    fun showError(message: String?, iconResId: Int?, toastSize: CommonToastSize?) {
        showError(text = message, iconRes = iconResId, size = toastSize)
    }

    /** showToast with the icon named iconType. */
    fun showToast(text: String, iconType: Int?, size: CommonToastSize?) {
        showToast(text = text, iconRes = iconType, size = size)
    }
}
