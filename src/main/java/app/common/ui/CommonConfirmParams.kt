package app.common.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogType

/**
 * Configuration parameters for showing a common confirmation dialog.
 *
 * @param title Title text of the dialog.
 * @param titleAlignLeft Whether the title should be aligned to the left.
 * @param content Main message content of the dialog.
 * @param confirmButtonText Text for the confirm button.
 * @param cancelButtonText Text for the cancel button.
 * @param type Optional dialog type.
 * @param buttonArrangement Arrangement of the buttons.
 * @param properties Basic dialog properties.
 * @param onConfirm Callback invoked when the confirm button is clicked.
 * @param onCancel Callback invoked when the cancel button is clicked.
 * @param onDismissRequest Callback invoked when the dialog is dismissed.
 * @param titleTextView Optional composable custom view for the title area.
 * @param contentView Optional composable custom view for the content area.
 * @param bottomView Optional composable custom view for the bottom area.
 */
data class CommonConfirmParams(
    val title: String = "",
    val titleAlignLeft: Boolean = false,
    val type: NewCommonDialogType? = null,
    val content: String = "",
    val confirmButtonText: String = StringUtils.getString(R.string.common_yes),
    val cancelButtonText: String = StringUtils.getString(R.string.common_no),
    val buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    val properties: DialogProperties = DialogProperties(),
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
    val onDismissRequest: () -> Unit = {},
    val titleTextView: (@Composable () -> Unit)? = null,
    val bottomView: (@Composable () -> Unit)? = null,
    val contentView: (@Composable () -> Unit)? = null,
) {
    /**
     * The same parameters under the names some callers use: message (content), positiveBtnText /
     * negativeBtnText (confirm / cancel texts), positiveCallback / negativeCallback (confirm /
     * cancel), and titleTextView given as plain text (the title).
     */
    constructor(
        title: String = "",
        titleTextView: String? = null,
        type: NewCommonDialogType? = null,
        content: String? = null,
        message: String? = null,
        positiveBtnText: String = StringUtils.getString(R.string.common_yes),
        negativeBtnText: String = StringUtils.getString(R.string.common_no),
        buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
        properties: DialogProperties = DialogProperties(),
        onConfirm: (() -> Unit)? = null,
        positiveCallback: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        negativeCallback: (() -> Unit)? = null,
        onDismissRequest: () -> Unit = {},
        bottomView: (@Composable () -> Unit)? = null,
        contentView: (@Composable () -> Unit)? = null,
    ) : this(
        title = titleTextView ?: title,
        type = type,
        content = content ?: message ?: "",
        confirmButtonText = positiveBtnText,
        cancelButtonText = negativeBtnText,
        buttonArrangement = buttonArrangement,
        properties = properties,
        onConfirm = onConfirm ?: positiveCallback ?: {},
        onCancel = onCancel ?: negativeCallback ?: {},
        onDismissRequest = onDismissRequest,
        bottomView = bottomView,
        contentView = contentView,
    )
}
