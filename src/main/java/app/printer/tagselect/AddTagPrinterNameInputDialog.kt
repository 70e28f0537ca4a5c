/*
 * Shows a modal dialog for choosing a tag printer name, driven by two pieces of state read from
 * AddTagPrinterViewModel: whether the dialog is visible and the saved printer name. While open,
 * the dialog edits a local draft that the text field, the clear icon and the preset chips all
 * write to. The draft is capped at 30 characters, and the border and hint turn to the error colour
 * once it reaches that cap. Confirm copies the draft into the view model and hides the dialog.
 * Cancel only hides it.
 */
package app.printer.tagselect

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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

import app.common.theme.AppColors
import theme.AppShapes
import theme.AppTextStyles
import app.common.util.StringResUtils
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 标签打印机名称输入弹窗
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun AddTagPrinterNameInputDialog() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other
    // composables under the same owner that call viewModel() for this type see the same visibility
    // and name state.
    val viewModel: AddTagPrinterViewModel = viewModel()

    //预置名称
    val presetNames = arrayOf(
        StringResUtils.getStringResource(R.string.print_cashier_printer),
        StringResUtils.getStringResource(R.string.print_kitchen_printer)
    )

    // Local copy of the name, read afresh each time the dialog opens or closes. Edits stay here and
    // reach the view model only through the confirm button, so cancel leaves printerName unchanged.
    val name = remember(viewModel.nameDialogVisible().value) {
        mutableStateOf(viewModel.printerName().value)
    }

    // The requester is created once and kept across recompositions. It is attached to the button
    // row below and triggered from the text field's focus handler.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // The empty onDismiss, together with disabled back-press and outside-click dismissal, means
    // only the cancel and confirm buttons set nameDialogVisible to false here.
    CommonCloseableDialog(
        isShow = viewModel.nameDialogVisible().value,
        onDismiss = {},
        dismissOnBackPress = false, dismissOnClickOutside = false
    ) {
        Column(
            modifier = Modifier.padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.print_printer_name),
                style = AppTextStyles.titleStyle().copy(color = AppColors.titleColor())
            )

            Column(
                horizontalAlignment = Alignment.Start
            ) {

                // Tracks whether the text field has focus. It drives the border colour and the
                // background of the input row.
                val isEditing = remember {
                    mutableStateOf(false)
                }

                // The border colour is chosen by length first, then by focus. For example, 12
                // characters while focused gives the accent colour, 12 unfocused gives the plain
                // border colour, and 30 gives the error colour whatever the focus.
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .width(318.dp)
                        .height(46.dp)
                        .border(
                            1.dp,
                            if (name.value.length < 30) {
                                if (isEditing.value) {
                                    AppColors.accentColor()
                                } else {
                                    AppColors.borderColor()
                                }
                            } else {
                                AppColors.errorColor()
                            },
                            AppShapes.inputShape()
                        )
                        .background(if (isEditing.value) Color.White else AppColors.inputBackgroundColor())
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    val keyboardController = LocalSoftwareKeyboardController.current
                    val focusManager = LocalFocusManager.current
                    val coroutineScope = rememberCoroutineScope()

                    // An edit that would push the text past 30 characters is dropped whole rather
                    // than truncated. Pasting 5 characters into a 28-character draft leaves it at
                    // 28. The Done action hides the keyboard and clears focus, which in turn sets
                    // isEditing to false through onFocusChanged.
                    InputTextField(
                        value = name.value,
                        onValueChanged = {
                            if (it.length <= 30) {
                                name.value = it
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged {
                                isEditing.value = it.isFocused
                            }
                            .onFocusEvent {
                                if (it.isFocused) {
                                    // Each focused event launches its own coroutine in the
                                    // composition's scope. The scope is cancelled when the dialog
                                    // leaves composition, so a pending scroll does not outlive it.
                                    coroutineScope.launch {
                                        // Waits 200 ms before asking for the button row to be
                                        // scrolled into view, rather than requesting it at the
                                        // moment focus arrives.
                                        delay(200)
                                        bringIntoViewRequester.bringIntoView()
                                    }
                                }
                            },
                        placeholder = stringResource(R.string.print_eg_printer),
                        textStyle = AppTextStyles.inputStyle().copy(color = AppColors.inputTextColor()),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }),
                        cursorBrush = SolidColor(AppColors.accentColor())
                    )

                    // The clear icon appears only while the draft is non-empty. Tapping it empties
                    // the draft, which also disables the confirm button.
                    name.value.run {
                        if (length > 0) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_clear),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 12.dp)
                                    .size(16.dp)
                                    .clickableNoIndication { name.value = "" }
                            )
                        }
                    }
                }

                // The hint is always laid out, so the layout does not shift. It is drawn in the
                // error colour only when the draft is exactly 30 characters and in white
                // otherwise.
                Text(
                    stringResource(R.string.print_incorrect_format_30),
                    modifier = Modifier.padding(top = 8.dp),
                    style = AppTextStyles.hintStyle().copy(
                        color = if (name.value.length == 30) {
                            AppColors.errorColor()
                        } else {
                            Color.White
                        }
                    )
                )
            }

            Row(
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 40.dp)
                    .width(318.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each preset chip replaces the whole draft with its label rather than appending
                // to it. The chip value does not go through the 30-character check in
                // onValueChanged.
                presetNames.forEach {
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .background(AppColors.tagBackgroundColor(), AppShapes.tagShape())
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .clickableNoIndication { name.value = it }
                    ) {
                        Text(it, style = AppTextStyles.tagStyle().copy(color = AppColors.tagTextColor()))
                    }
                }
            }

            // This row is the bringIntoView target, so focusing the field asks for the cancel and
            // confirm buttons to become visible.
            Row(
                modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel leaves printerName untouched. The next time the dialog opens, the
                // visibility key changes and the draft is re-read from the saved name, discarding
                // any unconfirmed edit.
                OutlineButton(
                    Modifier
                        .padding(end = 6.dp)
                        .width(152.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = {
                        viewModel.nameDialogVisible().value = false
                    })

                // Confirm is enabled for any non-empty draft, including one made only of spaces.
                // The name is written before visibility flips, so when the remember key changes
                // the draft is re-seeded from the newly saved name.
                PrimaryButton(
                    Modifier
                        .padding(start = 6.dp)
                        .width(152.dp),
                    text = stringResource(R.string.common_confirm),
                    enabled = name.value.length > 0,
                    onClick = {
                        viewModel.printerName().value = name.value
                        viewModel.nameDialogVisible().value = false
                    }
                )
            }
        }
    }
}
