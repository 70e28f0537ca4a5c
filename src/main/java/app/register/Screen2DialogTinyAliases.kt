package app.register

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType

/**
 * Screen2CommonDialogTiny with the customer display sign-up dialogs' names: shown while
 * [appearance], icon [tinyType], [cancelable] by back/outside taps, [onDismiss] when closed.
 * [maxLines] is the message's line limit wish (the dialog wraps the message itself).
 */
@Composable
fun Screen2CommonDialogTiny(
    appearance: Boolean,
    tinyType: Screen2TinyType? = null,
    title: String = "",
    message: String = "",
    confirmText: String = stringResource(R.string.common_confirm),
    maxLines: Int = Int.MAX_VALUE,
    buttonArrangement: Screen2TinyButtonArrangement = Screen2TinyButtonArrangement.Single,
    cancelable: Boolean = false,
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit,
    content: (@Composable () -> Unit)? = null,
) = Screen2CommonDialogTiny(
    visible = appearance,
    title = title,
    message = message,
    iconType = tinyType,
    confirmText = confirmText,
    buttonArrangement = buttonArrangement,
    dialogProperties = DialogProperties(dismissOnBackPress = cancelable, dismissOnClickOutside = cancelable),
    onConfirm = onConfirm,
    onDismissRequest = onDismiss,
    content = content,
)

/** The sign-up form with the register button labelled [buttonText]. */
@Composable
fun RegisterForm(
    storeName: String,
    buttonText: String,
    onRegister: (RegisterFormData, () -> Unit) -> Unit,
) = RegisterForm(storeName = storeName, loginButtonText = buttonText, onRegister = onRegister)
