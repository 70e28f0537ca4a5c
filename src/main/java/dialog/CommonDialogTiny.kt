package dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.window.DialogProperties
import app.register.Screen2CommonDialogTiny
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType
import kotlinx.coroutines.delay

/** A button text with the seconds left appended while a countdown runs ("OK (5s)"). */
@Composable
private fun countdownText(text: String, seconds: Int?): String {
    if (seconds == null || seconds <= 0) return text
    var left by remember(seconds) { mutableStateOf(seconds) }
    LaunchedEffect(seconds) {
        while (left > 0) {
            delay(1000)
            left -= 1
        }
    }
    return if (left > 0) "$text (${left}s)" else text
}

/**
 * The customer screen's small dialog (app.register.Screen2CommonDialogTiny) under the names its
 * callers use: showDialog / visible, titleText / title, bodyText / description (the message),
 * secondaryBodyText (the line under it), bodyTextStyle, dialogType / iconType, the button texts
 * confirmButtonText / primaryButtonText and cancelButtonText / secondaryButtonText, their actions
 * confirmButtonClick / onPrimaryClick and cancelButtonClick / onSecondaryClick, closeVisible (the
 * close icon) and contentView. A countdown given for a button shows its seconds left in its text.
 * maxLines and autoDismissOnPrimary are taken; the dialog wraps its message and leaves closing to
 * the primary action, as its callers do.
 */
@Composable
fun CommonDialogTiny(
    showDialog: Boolean = true,
    visible: Boolean = true,
    titleText: String? = null,
    title: String? = null,
    bodyText: String? = null,
    description: String? = null,
    secondaryBodyText: String? = null,
    bodyTextStyle: TextStyle? = null,
    dialogType: Screen2TinyType? = null,
    iconType: Screen2TinyType? = null,
    maxLines: Int = Int.MAX_VALUE,
    confirmButtonText: String? = null,
    primaryButtonText: String? = null,
    cancelButtonText: String? = null,
    secondaryButtonText: String? = null,
    confirmButtonCountdown: Int? = null,
    cancelButtonCountdown: Int? = null,
    buttonArrangement: Screen2TinyButtonArrangement = Screen2TinyButtonArrangement.Single,
    properties: DialogProperties = DialogProperties(),
    closeVisible: Boolean = false,
    autoDismissOnPrimary: Boolean = false,
    confirmButtonClick: (() -> Unit)? = null,
    onPrimaryClick: (() -> Unit)? = null,
    cancelButtonClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    onDismissRequest: () -> Unit,
    contentView: (@Composable () -> Unit)? = null,
) {
    val confirm = countdownText(
        confirmButtonText ?: primaryButtonText ?: stringResource(R.string.common_confirm), confirmButtonCountdown
    )
    val cancel = countdownText(
        cancelButtonText ?: secondaryButtonText ?: stringResource(R.string.common_cancel), cancelButtonCountdown
    )
    val message = bodyText ?: description ?: ""
    if (bodyTextStyle != null) {
        Screen2CommonDialogTiny(
            visible = showDialog && visible,
            title = titleText ?: title ?: "",
            message = message,
            subtitle = secondaryBodyText ?: "",
            messageStyle = bodyTextStyle,
            iconType = dialogType ?: iconType,
            confirmText = confirm,
            cancelText = cancel,
            buttonArrangement = buttonArrangement,
            dialogProperties = properties,
            showCloseIcon = closeVisible,
            onConfirm = confirmButtonClick ?: onPrimaryClick ?: {},
            onCancel = cancelButtonClick ?: onSecondaryClick ?: {},
            onDismissRequest = onDismissRequest,
            content = contentView,
        )
    } else {
        Screen2CommonDialogTiny(
            visible = showDialog && visible,
            title = titleText ?: title ?: "",
            message = message,
            subtitle = secondaryBodyText ?: "",
            iconType = dialogType ?: iconType,
            confirmText = confirm,
            cancelText = cancel,
            buttonArrangement = buttonArrangement,
            dialogProperties = properties,
            showCloseIcon = closeVisible,
            onConfirm = confirmButtonClick ?: onPrimaryClick ?: {},
            onCancel = cancelButtonClick ?: onSecondaryClick ?: {},
            onDismissRequest = onDismissRequest,
            content = contentView,
        )
    }
}
