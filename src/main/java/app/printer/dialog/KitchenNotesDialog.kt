/*
 * Shows a modal dialog for editing the note on the kitchen receipt currently selected in
 * SettingDetailViewModel. The draft text is kept in the view model's noteInput state, which is
 * refilled from the receipt's saved note whenever the visibility flag changes or a different
 * receipt is selected. The text field, the clear icon, the border and hint colours and the Confirm
 * button all read that one state. Confirm copies the draft into the receipt's noteString and
 * closes the dialog, while Cancel only closes it. Giving the field focus scrolls the button row
 * into view through a shared BringIntoViewRequester.
 */
package app.printer.dialog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickWithDimEffect
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The opt-in covers the experimental foundation API used below, such as BringIntoViewRequester and
 * its modifier.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KitchenNotesDialog(isShowDialog: MutableState<Boolean>) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so this dialog
    // reads the same kitchenReceiptList and currentKitchenIndex as other composables under that
    // owner.
    val model = viewModel<SettingDetailViewModel>()
    // getOrNull gives null for an out-of-range index, such as any index into an empty list, and
    // then nothing is composed, not even the dialog.
    val receipt: KitchenReceiptModel? = model.kitchenReceiptList.getOrNull(model.currentKitchenIndex)
    receipt?.let {
        // Keying on the visibility flag drops an abandoned edit. If the saved note is "no onions"
        // and the user types "no onions, extra" and then cancels, the flag flips and this block
        // rebuilds the state as "no onions". The assignment runs on every recomposition, so the
        // view model always holds the state that this composition remembers.
        model.noteInput = remember(receipt, isShowDialog.value) { mutableStateOf(receipt.noteString.value) }
        // A single requester links the field's focus handler below to the button row that carries
        // bringIntoViewRequester.
        val requester = remember {
            BringIntoViewRequester()
        }
        // onDismissRequest does nothing and outside clicks are disabled, so only the Cancel and
        // Confirm buttons close the dialog by clearing isShowDialog.
        CommonCloseableDialog(
            visible = isShowDialog.value,
            properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false),
            onDismissRequest = {}
        ) {
            Column(
                modifier = Modifier.padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.common_notes),
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.titleColor()
                    )
                )
                Column(
                    modifier = Modifier.padding(bottom = 20.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // This is local to the composition and drives both the border colour and the
                    // background fill of the input row.
                    val isFocused = remember { mutableStateOf(false) }
                    // The border checks its cases in order: the error colour at 20 or more
                    // characters, then the highlight when focused, then the default. Because input
                    // is capped at 20, the error colour shows at exactly 20 characters, even when
                    // the field is unfocused. At 19 characters with focus, the highlight is used.
                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .width(318.dp)
                            .height(46.dp)
                            .border(
                                width = 1.dp,
                                color = if (model.noteInput.value.length >= 20) AppColors2.errorColor()
                                else if (isFocused.value) AppColors2.highlightColor() else AppColors2.inputBorderColor(),
                                shape = AppShapes.inputShape()
                            )
                            .background(
                                color = if (isFocused.value) Color.White else AppColors2.inputBackgroundColor()
                            )
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The keyboard controller and focus manager are read here so the Done
                        // action can hide the keyboard and drop focus.
                        val keyboardController = LocalSoftwareKeyboardController.current
                        val focusManager = LocalFocusManager.current
                        // The scope is tied to this composition, so a pending delayed scroll is
                        // cancelled if the dialog leaves composition.
                        val scope = rememberCoroutineScope()
                        // onValueChange rejects any edit longer than 20 characters as a whole
                        // rather than cutting it down. Pasting 25 characters into an empty field
                        // leaves it empty.
                        InputTextField(
                            value = model.noteInput.value,
                            onValueChange = {
                                if (it.length <= 20) model.noteInput.value = it
                            },
                            modifier = Modifier
                                .weight(1f)
                                .onFocusChanged { focusState ->
                                    isFocused.value = focusState.isFocused
                                }
                                .onFocusEvent {
                                    // Scroll the action buttons into view shortly after the field gains focus
                                    if (it.isFocused) {
                                        scope.launch {
                                            // Each focus gain starts its own coroutine, and the
                                            // request is made only after the 200 ms pause.
                                            delay(200)
                                            requester.bringIntoView()
                                        }
                                    }
                                },
                            hint = stringResource(id = R.string.print_show_on_receipt_up_to_20),
                            textStyle = AppTypography.inputStyle().copy(
                                color = AppColors2.inputTextColor()
                            ),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    keyboardController?.hide()
                                    focusManager.clearFocus()
                                }
                            ),
                            cursorBrush = SolidColor(AppColors2.highlightColor()),
                            contentCenterAlignment = false
                        )
                        // The clear icon shows only for a non-empty draft. Tapping it empties the
                        // draft, which also disables Confirm.
                        if (model.noteInput.value.isNotEmpty()) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_clear),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 12.dp)
                                    .size(16.dp)
                                    .clickWithDimEffect {
                                        // Only the draft is cleared; the receipt's saved note is
                                        // left untouched until Confirm is pressed.
                                        model.noteInput.value = ""
                                    }
                            )
                        }
                    }
                    // This caption is always laid out, so its space stays reserved and nothing
                    // moves when its colour switches to the error colour at 20 characters.
                    Text(
                        text = stringResource(id = R.string.print_incorrect_format_20),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.captionStyle().copy(
                            color = if (model.noteInput.value.length >= 20) AppColors2.errorColor() else Color.White
                        )
                    )
                }
                // This row is the target of the requester, so focusing the field scrolls both
                // buttons into view.
                Row(
                    modifier = Modifier.bringIntoViewRequester(requester),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel leaves the receipt untouched; the state keyed on the flag then throws
                    // the draft away.
                    OutlineButton(
                        text = stringResource(id = R.string.common_cancel),
                        onClick = { isShowDialog.value = false },
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .width(152.dp)
                    )
                    // Confirm is enabled only for a non-empty draft, so this dialog can never save
                    // an empty note over an existing one. On click, the draft is written to the
                    // receipt before the flag is cleared.
                    PrimaryButton(
                        text = stringResource(id = R.string.common_confirm),
                        enabled = model.noteInput.value.isNotEmpty(),
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .width(152.dp),
                        onClick = {
                            receipt.noteString.value = model.noteInput.value
                            isShowDialog.value = false
                        }
                    )
                }
            }
        }
    }
}
