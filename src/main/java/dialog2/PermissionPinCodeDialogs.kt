/*
 * Two Compose dialogs that ask for a permission PIN code, both driven by a caller-owned
 * SnapshotStateList<String> that holds one entry per typed character. The first builds on
 * NewCommonDialog with its own string keyboard, writes each edit back into the list and caps input
 * at four characters. The second draws its own card and leaves editing to
 * PermissionDetailInputView through the caller's input, confirm and clear callbacks. In both, the
 * close paths end in onDismissRequest.
 */
package dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import calculator.keyboard.CommonKeyboardString

import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.permission.view.PermissionDetailInputView
import com.fensaren.module_common.ui.permission.view.pinLoginIndicatorView
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The indicator renders inputPinCodeList and every keystroke rewrites it, so the PIN state stays
 * with the caller rather than inside this composable.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
fun PermissionPinCodeDialog3_0(
    inputPinCodeList: SnapshotStateList<String>,
    content: (@Composable () -> Unit)? = null,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    val title = stringResource(id = R.string.permission_pin_code)
    val text = stringResource(id = R.string.common_next)
    // Outside taps do not close this dialog, and both onClickOk and onDismissRequest call the
    // caller's dismiss handler. Inside the body, the keyboard text is the list joined together.
    // Splitting with an empty delimiter yields leading and trailing empty strings: "12" gives ["",
    // "1", "2", ""], and the filter reduces this to ["1", "2"]. The cancel icon list has its one
    // entry only while fewer than four characters are stored.
    NewCommonDialog(
        showTitle = true,
        title = title,
        text = text,
        onClickOk = onDismissRequest,
        onDismissRequest = onDismissRequest,
        buttonArrangement = NewButtonArrangement.None,
        dialogProperties = DialogProperties(dismissOnClickOutside = false),
        showCloseIcon = true,
        body = {
            content?.invoke()
            if (content != null) {
                // The gap is added only when content exists, so without content the indicator has
                // no extra space above it.
                Spacer(Modifier.height(24.dp))
            }
            pinLoginIndicatorView(inputPinCodeList = inputPinCodeList, isPassword = true)
            Spacer(Modifier.height(24.dp))

            val textState = inputPinCodeList.joinToString("")
            // Splits the typed text into single characters and stores them as the PIN code
            val inputPinCodeListChange: (String) -> Unit = { newValue ->
                val pinCodeList = newValue.split("")
                inputPinCodeList.clear()
                inputPinCodeList.addAll(pinCodeList.filter { it.isNotEmpty() })
            }

            val cancel: List<Int> = if (inputPinCodeList.size < 4) listOf(105) else emptyList()

            CommonKeyboardString(
                textState = textState,
                onTextChanged = inputPinCodeListChange,
                maxLength = 4,
                cancelIconList = cancel,
                onConfirm = {
                    onConfirm()
                },
            )
        },
    )
}

/**
 * This variant does no editing itself. PermissionDetailInputView receives the list and the
 * callbacks, and the caller decides how inputPinCodeList changes on input, confirm and clear.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
fun PermissionPinCodeDialog(
    inputPinCodeList: SnapshotStateList<String>,
    topView: @Composable (() -> Unit)? = null,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the fixed 380dp column width apply instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The Box lets the close icon overlay the card's top-end corner instead of taking its own
        // row in the column.
        Box(contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .width(380.dp)
                    .clip(AppShapes.medium)
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(id = R.string.permission_pin_code),
                    style = AppTypography.title.copy(color = AppColors2.primaryText),
                )
                // Optional caller content sits between the title and the input, spaced 24dp like
                // the other children.
                topView?.invoke()
                PermissionDetailInputView(inputPinCodeList, onInput, onConfirm, onClear)
            }
            // The close icon has no ripple. Tapping it calls onDismissRequest, the same handler
            // the Dialog uses for outside taps and back presses.
            Image(
                painter = painterResource(id = R.drawable.ic_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 24.dp, end = 24.dp)
                    .size(22.dp)
                    .clickableNoIndication(onClick = onDismissRequest),
            )
        }
    }
}
