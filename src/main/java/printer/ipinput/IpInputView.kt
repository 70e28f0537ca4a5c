/*
 * Shows four numeric fields for the parts of an IPv4 address, each held in a string state on the
 * shared SettingDetailViewModel, followed by a link that sets the caller's isExpanded flag. Every
 * edit passes through that field's onValueChange handler. The handler drops non-digit input,
 * clamps values above 255, and moves focus to the next field on a dot or a third digit. While the
 * view is composed it also listens on BluetoothPermissionEvents, and for each event it shows a
 * toast saying whether PrinterService reports a connection for the model's address.
 */
package printer.ipinput

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.bluetooth.PrinterService
import app.common.util.ToastHelper
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import events.BluetoothPermissionEvents

/**
 * The caller owns isExpanded; this view only ever sets it to true and never reads or resets it.
 */
@Composable
fun IpInputView(
    isExpanded: MutableState<Boolean>,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the octet
    // states read and written here are shared with other composables under the same owner.
    val model = viewModel<SettingDetailViewModel>()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    // This is read once per composition, so the click handler below sees the keyboard state as of
    // the last recomposition, not the moment of the click.
    val imeVisible = WindowInsets.ime.getBottom(density) > 0
    // Coroutines launched from this scope are cancelled when the view leaves composition.
    val coroutine = rememberCoroutineScope()
    // Keyed on Unit, so the collector starts once on entry and runs until the view leaves
    // composition. It is not restarted when the octets change, but each event reads
    // model.ipAddress() again at that moment.
    LaunchedEffect(Unit) {
        BluetoothPermissionEvents.instance.events.collect {
            // The string "universal" is passed as-is; the boolean result picks the success toast
            // or the check-your-ip toast.
            if (PrinterService.isConnected(model.ipAddress(), "universal")) {
                ToastHelper.instance.showSuccessRes(R.string.common_success)
            } else {
                ToastHelper.instance.showErrorRes(R.string.check_your_ip)
            }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors.borderColor, AppShapes.inputBorder)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // First octet. The handler checks characters in order. A '.' moves focus on and then,
        // because it is not a digit, the whole edit is discarded, so the dot is never stored. Any
        // other non-digit also leaves the previous value unchanged.
        InputTextField(
            value = model.firstOctet.value,
            onValueChange = {
                it.forEach { c ->
                    if (c == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (c !in '0'..'9') {
                        return@InputTextField
                    }
                }
                if (!it.isBlank() && (it.length > 3 || it.toInt() > 255)) {
                    // The length test runs before toInt, so a long digit run such as "99999999999"
                    // is clamped without toInt overflowing. A three-digit "300" also becomes
                    // "255", while an empty string is stored as empty.
                    model.firstOctet.value = "255"
                } else {
                    model.firstOctet.value = it.trim()
                }
                if (model.firstOctet.value.length == 3) {
                    // Focus moves on after three digits, which includes the clamped "255". For
                    // example, typing "19" stays in this field and "192" moves on.
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",

            textStyle = AppTypography.labelText().copy(color = AppColors.hintColor),
            singleLine = true,
            style = AppTypography.fieldText().copy(color = AppColors.fieldTextColor),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            focusRequest = IpInputSlots.instance.first(),
        )
        // The separator is drawn between fields as plain text and is never part of any octet
        // value.
        Text(".", modifier = Modifier
            .align(Alignment.Bottom)
            .padding(end = 12.dp))
        // Second octet, with the same filter, clamp and auto-advance as the first.
        InputTextField(
            value = model.secondOctet.value,
            onValueChange = {
                it.forEach { c ->
                    if (c == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (c !in '0'..'9') {
                        return@InputTextField
                    }
                }
                if (!it.isBlank() && (it.length > 3 || it.toInt() > 255)) {
                    model.secondOctet.value = "255"
                } else {
                    model.secondOctet.value = it.trim()
                }
                if (model.secondOctet.value.length == 3) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            style = AppTypography.fieldText().copy(color = AppColors.fieldTextColor),
            textStyle = AppTypography.labelText().copy(color = AppColors.hintColor),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            focusRequest = IpInputSlots.instance.second(),
        )
        Text(".", modifier = Modifier
            .align(Alignment.Bottom)
            .padding(end = 12.dp))
        // Third octet, with the same filter, clamp and auto-advance as the first two.
        InputTextField(
            value = model.thirdOctet.value,
            onValueChange = {
                it.forEach { c ->
                    if (c == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (c !in '0'..'9') {
                        return@InputTextField
                    }
                }
                if (!it.isBlank() && (it.length > 3 || it.toInt() > 255)) {
                    model.thirdOctet.value = "255"
                } else {
                    model.thirdOctet.value = it.trim()
                }
                if (model.thirdOctet.value.length == 3) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            style = AppTypography.fieldText().copy(color = AppColors.fieldTextColor),
            textStyle = AppTypography.labelText().copy(color = AppColors.hintColor),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next
            ),
            focusRequest = IpInputSlots.instance.third(),
        )
        Text(".", modifier = Modifier
            .align(Alignment.Bottom)
            .padding(end = 12.dp))
        // Fourth octet, with the same filter and clamp but no focus move on reaching three digits.
        // Its Done action hides the keyboard instead. A '.' typed here still calls moveFocus(Next)
        // before the edit is rejected.
        InputTextField(
            value = model.fourthOctet.value,
            onValueChange = {
                it.forEach { c ->
                    if (c == '.') {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    if (c !in '0'..'9') {
                        return@InputTextField
                    }
                }
                if (!it.isBlank() && (it.length > 3 || it.toInt() > 255)) {
                    model.fourthOctet.value = "255"
                } else {
                    model.fourthOctet.value = it.trim()
                }
            },
            modifier = Modifier
                .width(32.dp)
                .background(Color.White),
            placeholder = "",
            style = AppTypography.fieldText().copy(color = AppColors.fieldTextColor),
            textStyle = AppTypography.labelText().copy(color = AppColors.hintColor),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                keyboardController?.hide()
            }),
            focusRequest = IpInputSlots.instance.fourth(),
        )
        // The weighted spacer takes the leftover width and pushes the discover link to the row's
        // end.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            stringResource(R.string.print_lan_discover), modifier = Modifier.clickable {
                // If the keyboard is up, the handler hides it and sets isExpanded only after a 100
                // ms delay on the remembered scope. If the view leaves composition during that
                // wait, the coroutine is cancelled and isExpanded stays unchanged. With no
                // keyboard showing, it expands at once.
                if (imeVisible) {
                    keyboardController?.hide()
                    coroutine.launch {
                        delay(100)
                        isExpanded.value = true
                    }
                } else {
                    isExpanded.value = true
                }
            }, style = AppTypography.labelText().copy(AppColors.linkColor)
        )

    }
}
