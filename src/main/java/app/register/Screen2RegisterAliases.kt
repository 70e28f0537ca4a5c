package app.register

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import com.fensaren.module_common.ui.screen2.components.KeyboardLayout

/*
 * The customer display's kit under the names some of its callers use: the same composables,
 * other parameter names. Each forwards to the one real composable.
 */

/** Screen2ConfirmButton with its icon named [trailingIcon] (null: none). */
@Composable
fun Screen2ConfirmButton(
    modifier: Modifier = Modifier,
    text: String,
    trailingIcon: Int?,
    countdownSeconds: Int? = null,
    onClick: () -> Unit = {},
) = Screen2ConfirmButton(modifier = modifier, iconRes = trailingIcon ?: 0, text = text, countdownSeconds = countdownSeconds, onClick = onClick)

/** Screen2CancelButton with its icon named [trailingIcon] (null: none). */
@Composable
fun Screen2CancelButton(
    modifier: Modifier = Modifier,
    text: String,
    trailingIcon: Int?,
    countdownSeconds: Int? = null,
    onClick: () -> Unit = {},
) = Screen2CancelButton(modifier = modifier, iconRes = trailingIcon ?: 0, text = text, countdownSeconds = countdownSeconds, onClick = onClick)

/** Screen2Keyboard with its key callback named [onKeyClick] (key number, key text or null). */
@Composable
fun Screen2Keyboard(
    modifier: Modifier = Modifier,
    onKeyClick: (keyId: Int, num: String?) -> Unit,
    layout: KeyboardLayout = KeyboardLayout.VERTICAL,
) = Screen2Keyboard(modifier = modifier, layout = layout, onPressButton = onKeyClick)

/** The customer display's loading view with a label. */
@Composable
fun loadingViewWithText(toastText: String) = Screen2CommonLoadingView(toastText)

/** The customer display's bare loading view. */
@Composable
fun loadingView() = Screen2CommonLoadingView()

/** CommonToast under the main-event names: [clearToast] runs when the toast times out. */
@Composable
fun CommonToast(
    clearToast: () -> Unit,
    toastText: String,
    iconId: Int? = null,
    toastSize: CommonToastSize? = CommonToastSize.MEDIUM,
) = CommonToast(text = toastText, iconRes = iconId, size = toastSize, onDismissRequest = clearToast)

/**
 * Screen2InputItem under the sign-up form's names: [placeHolder], [errorMessage] (empty: no
 * error) and [requester].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Screen2InputItem(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    placeHolder: String,
    errorMessage: String = "",
    requester: BringIntoViewRequester? = null,
) = Screen2InputItem(
    modifier = modifier,
    value = value,
    onValueChange = onValueChange,
    placeholder = placeHolder,
    errorText = errorMessage.ifEmpty { null },
    bringIntoViewRequester = requester,
)
