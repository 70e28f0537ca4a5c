/*
 * Builds the Compose screen for adding or editing a payment terminal, with a top bar, a basic-info
 * form, a delete confirmation dialog and toast overlays. Every composable calls
 * viewModel<AddPaymentTerminalViewModel>() without a key, so under the same ViewModelStoreOwner
 * they all share one view model, and that view model holds all form state. Edits flow one way: the
 * fields write into view-model states such as name, port, brand, selectedDevice and the four IP
 * octets, and recomposition reads them back. isPaymentHubAvailable decides whether the form shows
 * a server-device picker or the manual brand, IP and port fields. The Save and Delete actions hand
 * the hosting Activity to the view model.
 */
package com.fensaren.orderpin.main.ui.view

import android.app.Activity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.ui.ToastManager
import app.printer.dialog.DeleteConfirmDialog
import com.fensaren.data.checkout.model.getSelectDeviceName
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.ToastView
import com.fensaren.module_common.ui.view.showLoadingMessage
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel
import kotlinx.coroutines.launch

/**
 * Shows four narrow numeric fields for an IPv4 address, separated by dot labels. Each field writes
 * to its own view-model octet state, and the four octets are joined back into one address string
 * for onIpChange on every edit. Focus moves to the next field on three digits, on a typed dot or
 * on the keyboard's Next action.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun AddPaymentTerminalIpInputView(onIpChange: (String) -> Unit) {
    // The octet states are read from the shared view model, so values typed here survive this
    // composable leaving and re-entering the tree while the same owner lives.
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    ///需要给这些文本框设置焦点请求器
    val (focusRequester1, focusRequester2, focusRequester3, focusRequester4) = List(4) { FocusRequester() }

    // 只保留数字
    val octetDigitsSanitizer: (String) -> String = { input -> input.filter { it.isDigit() } }

    // Cleans one octet, writes it and reports the rebuilt address. For input "19a2" the filter
    // keeps "192", which is three digits, so focus jumps ahead. For "1." the filter keeps "1", and
    // the dot alone triggers the jump. For "1234" take(3) keeps "123".
    fun handleIpInput(input: String, field: MutableState<String>, nextFocus: FocusRequester?) {
        // The dot is checked before sanitizing because the filter below removes it, and it is the
        // only sign that the user wants to leave the field early.
        val hasSeparator = input.contains('.')
        // take(3) limits the length only; a value such as "999" still passes, since no range check
        // is made here.
        var sanitizedInput = octetDigitsSanitizer(input).take(3)

        // 输入点号或满三位时跳到下一段
        if ((hasSeparator || sanitizedInput.length == 3) && nextFocus != null) {
            // The fourth field passes null for nextFocus, so it never moves focus on its own.
            nextFocus.requestFocus()
        }

        // The field is written before the join so the joined string below includes this keystroke,
        // because field is one of the same four view-model states read there.
        field.value = sanitizedInput
        viewModel.let {
            // Builds the address from all four current octets. Empty octets are dropped, so "10",
            // "", "0", "1" gives "10.0.1".
            val ipValue = joinIpParts(
                it.ipOctet1.value,
                it.ipOctet2.value,
                it.ipOctet3.value,
                it.ipOctet4.value
            )
            // Called on every change, even a partial one, so the receiver sees incomplete
            // addresses while the user types.
            onIpChange(ipValue)
        }
    }

    // One bordered row holds all four octet fields and three dot labels, making the address look
    // like a single input.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = AppColors2.border(),
                shape = AppShapes.medium
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val textStyle1 = AppTypography.body().copy(color = AppColors2.textPrimary())
        val inputStyle1 = AppTypography.inputText().copy(color = AppColors2.textSecondary())
        val keyboardOptions1 =
            KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next)
        // The IME Next key moves focus like a completed octet does, but it does not rewrite the
        // value.
        val keyboardActions1 = KeyboardActions(onNext = {
            focusRequester2.requestFocus()
        })
        val bgModifier = Modifier
            .width(32.dp)
            .background(Color.White)
            .focusRequester(focusRequester1)
        // Only this first octet field sets singleLine = true; the other three leave it at
        // InputTextField's default.
        InputTextField(
            viewModel.ipOctet1.value,
            onValueChange = {
                handleIpInput(it, viewModel.ipOctet1, focusRequester2)
            },
            modifier = bgModifier,
            title = "",
            inputStyle = inputStyle1,
            textStyle = textStyle1,
            singleLine = true,
            keyboardOptions = keyboardOptions1,
            keyboardActions = keyboardActions1,
            placeholder = {}
        )

        // The dots are plain Text placed at the bottom of the row. They are not part of any
        // field's value, so the user never edits them.
        Text(
            ".", modifier = Modifier
                .align(alignment = Alignment.Bottom)
                .padding(end = 12.dp)
        )

        val textStyle2 = AppTypography.body().copy(color = AppColors2.textPrimary())
        val inputStyle2 = AppTypography.inputText().copy(color = AppColors2.textSecondary())
        val keyboardOptions2 =
            KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next)
        val keyboardActions2 = KeyboardActions(onNext = {
            focusRequester3.requestFocus()
        })
        val bgModifier2 = Modifier
            .width(32.dp)
            .background(Color.White)
            .focusRequester(focusRequester2)
        InputTextField(
            viewModel.ipOctet2.value,
            onValueChange = {
                handleIpInput(it, viewModel.ipOctet2, focusRequester3)
            },
            modifier = bgModifier2,
            title = "",
            inputStyle = inputStyle2,
            textStyle = textStyle2,
            keyboardOptions = keyboardOptions2,
            keyboardActions = keyboardActions2,
            placeholder = {}
        )
        Text(
            ".", modifier = Modifier
                .align(alignment = Alignment.Bottom)
                .padding(end = 12.dp)
        )

        val textStyle3 = AppTypography.body().copy(color = AppColors2.textPrimary())
        val inputStyle3 = AppTypography.inputText().copy(color = AppColors2.textSecondary())
        val keyboardOptions3 =
            KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next)
        val keyboardActions3 = KeyboardActions(onNext = {
            focusRequester4.requestFocus()
        })
        val bgModifier3 = Modifier
            .width(32.dp)
            .background(Color.White)
            .focusRequester(focusRequester3)
        InputTextField(
            viewModel.ipOctet3.value,
            onValueChange = {
                handleIpInput(it, viewModel.ipOctet3, focusRequester4)
            },
            modifier = bgModifier3,
            title = "",
            inputStyle = inputStyle3,
            textStyle = textStyle3,
            keyboardOptions = keyboardOptions3,
            keyboardActions = keyboardActions3,
            placeholder = {}
        )
        Text(
            ".", modifier = Modifier
                .align(alignment = Alignment.Bottom)
                .padding(end = 12.dp)
        )

        val textStyle4 = AppTypography.body().copy(color = AppColors2.textPrimary())
        val inputStyle4 = AppTypography.inputText().copy(color = AppColors2.textSecondary())
        // Only the last octet uses the Done action, which clears focus and hides the soft keyboard
        // instead of moving on.
        val keyboardOptions4 =
            KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done)
        val keyboardActions4 = KeyboardActions(onDone = {
            focusManager.clearFocus()
            keyboardController?.hide()
        })
        val bgModifier4 = Modifier
            .width(32.dp)
            .background(Color.White)
            .focusRequester(focusRequester4)
        // The null nextFocus makes the dot and three-digit rules only clean and store this octet.
        InputTextField(
            viewModel.ipOctet4.value,
            onValueChange = {
                handleIpInput(it, viewModel.ipOctet4, null)
            },
            modifier = bgModifier4,
            title = "",
            inputStyle = inputStyle4,
            textStyle = textStyle4,
            keyboardOptions = keyboardOptions4,
            keyboardActions = keyboardActions4,
            placeholder = {}
        )
    }
}

/**
 * Entry composable for the screen. It stacks the form column, the delete dialog and the toast
 * overlays in one Box, so the dialog and toasts draw above the form.
 */
@Composable
fun AddPaymentTerminalPage() {
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    // The cast requires this screen to be hosted directly by an Activity; it throws
    // ClassCastException for any other context. The Activity is passed to deleteOnClick.
    val context = LocalContext.current as Activity

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground())
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.pageBackground()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //标题栏
            AddPaymentTerminalPageTopBar()
            //基础信息
            AddPaymentTerminalPageContentView()
        }

        // Gets the view model's loading state, which the top bar's Delete button sets to true. The
        // trailing lambda calls deleteOnClick with the Activity.
        DeleteConfirmDialog(
            viewModel.loading,
            stringResource(R.string.payment_terminal_delete_terminal_tips)
        ) {
            viewModel.deleteOnClick(context)
        }


        // The loading message and the toast are shown whenever ToastManager's texts are non-blank,
        // so clearing the text is what removes them.
        if (ToastManager.messageText.value.isNotBlank()) {
            showLoadingMessage(ToastManager.messageText.value)
        }

        // The dismiss lambda is empty, so this composable never clears toastText itself.
        if (ToastManager.toastText.value.isNotBlank()) {
            ToastView(
                ToastManager.toastText.value,
                ToastManager.toastIconRes,
                ToastManager.toastSize
            ) {}
        }
    }
}

/**
 * Manual setup form, used when no payment hub is available: name, manufacturer, connection method,
 * IP address and port, all backed by view-model state.
 */
@Composable
private fun AddPaymentTerminalPageBasicInfoView() {

    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    Column(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.payment_terminal_basic_info),
            modifier = Modifier
                .padding(bottom = 8.dp),
            style = AppTypography.title().copy(color = AppColors2.textPrimary())
        )
        // Name input capped at 30 characters; InfoTextField drops any edit longer than that before
        // it reaches this lambda.
        InfoTextField(
            stringResource(R.string.payment_terminal_name),
            viewModel.name.value,
            30,
            onValueChange = {
                viewModel.name.value = it
            }
        )
        //超过一个品牌时显示下拉框
        if(viewModel.brandList.size > 1){
            // The picker is used only with more than one brand. With one or none the brand is
            // shown read-only, so its list never needs to be opened.
            TerminalBannerSpinner()
        }else{
            // focusable = false makes InfoTextField ignore edits and hide the clear icon, so this
            // shows the current brand name only.
            InfoTextField(
                stringResource(R.string.payment_terminal_manufacturer),
                viewModel.brand.value.brandName,
                focusable = false
            )
        }
        // The connection type is display-only here; nothing on this screen writes connectType.
        InfoTextField(
            stringResource(R.string.printer_connect_method),
            viewModel.connectType.value,
            focusable = false
        )
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(R.string.payment_terminal_address),
                modifier = Modifier
                    .padding(top = 8.dp),
                style = AppTypography.label().copy(color = AppColors2.textPrimary())
            )
            // Receives the joined address on every octet edit and stores it in viewModel.ip, which
            // is kept separately from the four octet states.
            AddPaymentTerminalIpInputView {
                // Trimming is a guard only: joinIpParts already builds the string from digits and
                // dots.
                var ip = it.trim()
                viewModel.ip.value = ip
            }
        }

        // Port input capped at 10 characters by InfoTextField, then filtered here so the value is
        // either empty or digits only.
        InfoTextField(
            stringResource(R.string.payment_terminal_port),
            viewModel.port.value,
            10,
            onValueChange = {
                if(it == "" || "^\\d+$".toRegex().matches(it)){
                    // Empty is accepted so the clear icon and backspace can empty the field; text
                    // such as "80a" fails the regex, so the old value stays.
                    viewModel.port.value = it
                }
            },
            keyboardType = KeyboardType.Number
        )

    }
}


/**
 * Chooses between the server-device form and the manual form by isPaymentHubAvailable, laid out in
 * the left third of the width.
 */
@Composable
private fun AddPaymentTerminalPageContentView(){
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    // The row's click handler is empty.
    Row(
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .fillMaxSize()
            .clickableNoIndication {},
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp)
                .weight(1f)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            // The view model's state decides the form. When it changes, the form swaps on
            // recomposition, and the other form's remembered UI state, such as an open dropdown,
            // is dropped.
            if(viewModel.isPaymentHubAvailable.value){
                AddServerPaymentTerminalPageBasicInfoView()
            }else{
                AddPaymentTerminalPageBasicInfoView()
            }

        }
        // Weights 1 and 2 give the form one third of the row's width and leave two thirds empty;
        // for example, a 900 dp row gives the form 300 dp before padding.
        Spacer(modifier = Modifier.weight(2f))
    }
}

/**
 * Top bar with back, title, optional Delete and Save. The back arrow finishes the Activity without
 * saving.
 */
@Composable private fun AddPaymentTerminalPageTopBar(){
    // The same Activity cast as on the page: the bar works only when an Activity hosts it, and
    // Save passes that Activity to saveDevice.
    val context = LocalContext.current as Activity
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    Row(
        modifier = Modifier
            .height(52.dp)
            .background(Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.ic_common_arrow_back),
            null,
            modifier = Modifier
                .padding(start = 16.dp, end = 8.dp)
                .size(18.dp)
                .clickableNoIndication(onClick = {
                    context.finish()
                })
        )

        // A new device shows the add title only. An existing one shows the edit title plus a
        // Delete button, so deletion is never offered before a device exists.
        if ((viewModel.isNewDevice.value)) {
            Text(
                stringResource(R.string.payment_terminal_add),
                modifier = Modifier.weight(1f),
                color = AppColors2.textPrimary(),
                style = AppTypography.button()
            )
        } else {
            Text(
                stringResource(R.string.payment_terminal_settings_edit),
                modifier = Modifier.weight(1f),
                color = AppColors2.textPrimary(),
                style = AppTypography.button()
            )
            // Delete does not delete by itself. It sets loading to true, the same state the page
            // passes to DeleteConfirmDialog, whose confirm action calls deleteOnClick.
            OutlineButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                onClick = {
                    viewModel.loading.value = true
                },
                text = stringResource(R.string.common_delete),
                size = ButtonSize.Medium
            )
        }

        // Save is shown in both modes and hands the Activity to saveDevice, which is the only path
        // from this screen that persists the form.
        PrimaryButton(
            modifier = Modifier
                .padding(end = 16.dp)
                .width(132.dp),
            onClick = {
                viewModel.saveDevice(context)
            },
            text = stringResource(R.string.common_save),
            size = ButtonSize.Medium
        )
    }
}

/**
 * Form used when a payment hub is available: instead of manual fields, the user picks one device
 * from the view model's device list.
 */
@Composable
private fun AddServerPaymentTerminalPageBasicInfoView(){
    Column(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.payment_terminal_basic_info),
            modifier = Modifier
                .padding(bottom = 8.dp),
            style = AppTypography.title().copy(color = AppColors2.textPrimary())
        )
        // Device selection is the only input in this form, so the name, brand, IP and port states
        // are not edited here.
        ServerTerminalSpinner()
    }
}

/**
 * Labelled single-line field with length cap, focus highlight, clear icon and scroll-into-view on
 * focus. The caller owns the value: defaultValue is shown as is, and only onValueChange can change
 * it.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
private fun InfoTextField(
    title: String = "メインタイトル",
    defaultValue: String = "",
    maxLength: Int = 30,
    focusable: Boolean = true,
    keyboardType: KeyboardType? = null,
    onValueChange: ((String) -> Unit)? = null
) {

    // Local to each field instance, this drives the border and background colours below.
    val isFocused = remember { mutableStateOf(false) }  // 状态用于追踪文本框是否聚焦

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    val coroutineScope = rememberCoroutineScope()
    // Remembered so the same requester stays attached to the modifier across recompositions; a new
    // one each time would detach the scroll target.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            title,
            style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .padding(top = 8.dp)
        )
        // The border shows focusedBorder once the value reaches maxLength, whatever the focus.
        // With maxLength 30, a 30-character name gets that colour; with 29 characters the colour
        // depends on focus.
        val borderColor = if (defaultValue.length < maxLength) {
            if (!isFocused.value) AppColors2.border() else AppColors2.accent()
        } else {
            AppColors2.focusedBorder()
        }
        // A focused field gets a white background; otherwise it uses the app's field background.
        val backgroundColor =
            if (!isFocused.value) AppColors2.fieldBackground() else Color.White
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(1.dp, borderColor, AppShapes.medium)
                .background(backgroundColor)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) lets the text take the row's width left over after the clear icon.
            var modifier = Modifier
                .weight(1f)
                .focusable(focusable)
            // Focus tracking and bring-into-view are attached only to editable fields, so
            // read-only fields never scroll the page or change colour.
            if (focusable) {
                modifier = modifier
                    .bringIntoViewRequester(bringIntoViewRequester)
                    .onFocusChanged { focusState ->
                        isFocused.value = focusState.isFocused // 更新状态
                    }
                    .onFocusEvent { event ->
                        if (event.isFocused) {
                            // bringIntoView is a suspend call, so it runs in the composition's
                            // coroutine scope, which is cancelled when this field leaves the tree.
                            coroutineScope.launch {
                                bringIntoViewRequester.bringIntoView()
                            }
                        }
                    }
            }
            // Edits longer than maxLength are dropped silently: with maxLength 10, an eleventh
            // digit never reaches onValueChange, so the shown value stays as it was.
            InputTextField(
                defaultValue,
                { v ->
                    if (focusable && v.length <= maxLength) {
                        onValueChange?.invoke(v)
                    }
                },
                modifier = modifier,
                title = "",
                inputStyle = AppTypography.inputText().copy(color = AppColors2.textInput()),
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType ?: KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }),
                enabled = focusable,
                cursorBrush = SolidColor(AppColors2.accent())
            )

            // The clear icon appears only for an editable, non-empty field and sends "" through
            // onValueChange, so the caller's own filter still applies; the port filter accepts "".
            if (focusable && defaultValue.isNotEmpty()) {
                Image(
                    painterResource(R.drawable.ic_clear),
                    null,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .size(16.dp)
                        .clickableNoIndication(onClick = {
                            onValueChange?.invoke("")
                        })
                )
            }
        }
    }
}

/**
 * Dropdown for picking a server-side device. The closed box shows the current selection, and
 * picking an item writes it to selectedDevice.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ServerTerminalSpinner(){
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    // Open or closed state is local to this composable; the selection itself lives in the view
    // model.
    val isDropdownVisible = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.print_tips_terminal),
            style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .padding(top = 8.dp)
        )
        // onExpandedChange toggles rather than using the value it receives, so a tap on an open
        // box closes it.
        ExposedDropdownMenuBox(
            expanded = isDropdownVisible.value,
            onExpandedChange = { isDropdownVisible.value = !isDropdownVisible.value },
            modifier = Modifier
                .width(width = 400.dp)
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .border(1.dp, AppColors2.border(), AppShapes.medium)
                    .background(AppColors2.fieldBackground())
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // 内容居左并且图标水平居右
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Read once into a local so the null check and the name lookup below use the
                    // same value.
                    val selectedDevice = viewModel.selectedDevice.value
                    // A device with a null or empty device_id shows as blank, as does a null name
                    // from getSelectDeviceName.
                    Text(if (selectedDevice?.device_id.isNullOrEmpty()) "" else {
                        selectedDevice?.getSelectDeviceName() ?:""
                    })
                    // 下拉箭头图标
                    Image(
                        painterResource(R.drawable.ic_arrow_down_grey),
                        null,
                        modifier = Modifier.rotate(if (isDropdownVisible.value) 180f else 0f)
                    )
                }
            }

            // The menu is 12 dp narrower than the 400 dp box, which matches the box's 12 dp
            // horizontal padding on one side.
            ExposedDropdownMenu(
                expanded = isDropdownVisible.value,
                onDismissRequest = { isDropdownVisible.value = false },
                modifier = Modifier
                    .width(width = 388.dp)
            ) {
                // Each listed device becomes an item that closes the menu and sets selectedDevice.
                // Items apply the same blank-for-empty-id rule as the closed box.
                if(viewModel.deviceListState.value.isNotEmpty()){
                    viewModel.deviceListState.value.forEach { s ->
                        DropdownMenuItem(onClick = {
                            isDropdownVisible.value = false
                            viewModel.selectedDevice.value = s
                        }) {
                            Text(text = if (s.device_id.isNullOrEmpty()) "" else {
                                s.getSelectDeviceName() ?: ""
                            }, modifier = Modifier)
                        }
                    }
                }else{
                    // With an empty device list, a single informational item is shown, and tapping
                    // it only closes the menu without changing the selection.
                    DropdownMenuItem(onClick = {
                        isDropdownVisible.value = false
                    }){
                        Text(text = stringResource(R.string.payment_device_no_bind), modifier = Modifier)
                    }
                }
            }
        }
    }
}

/**
 * Brand dropdown, shown only when brandList has more than one entry. Picking an item replaces
 * viewModel.brand, which the closed box then shows.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun TerminalBannerSpinner(){
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    val isDropdownVisible = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.payment_terminal_manufacturer),
            style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .padding(top = 8.dp)
        )
        ExposedDropdownMenuBox(
            expanded = isDropdownVisible.value,
            onExpandedChange = { isDropdownVisible.value = !isDropdownVisible.value },
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .border(1.dp, AppColors2.border(), AppShapes.medium)
                    .background(AppColors2.fieldBackground())
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // 内容居左并且图标水平居右
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Shows the brand held in the view model, so the box is never empty while
                    // brand has a name.
                    Text(viewModel.brand.value.brandName)
                    // 下拉箭头图标
                    Image(
                        painterResource(R.drawable.ic_arrow_down_grey),
                        null,
                        modifier = Modifier.rotate(if (isDropdownVisible.value) 180f else 0f)
                    )
                }
            }

            ExposedDropdownMenu(
                expanded = isDropdownVisible.value,
                onDismissRequest = { isDropdownVisible.value = false },
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Reached only from the more-than-one-brand branch, so the list is not empty when
                // this is drawn from the basic-info form.
                if(viewModel.brandList.isNotEmpty()){
                    viewModel.brandList.forEach { s ->
                        DropdownMenuItem(onClick = {
                            isDropdownVisible.value = false
                            viewModel.brand.value = s
                        }) {
                            Text(text = if (s.brandName.isEmpty()) "" else {
                                s.brandName
                            }, modifier = Modifier)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Joins the octets with dots after dropping blank ones and normalising each number through toInt.
 * For example, "010", "", "0", "07" gives "10.0.7". toInt assumes each non-blank part is digits,
 * which the octet sanitizer ensures.
 */
private fun joinIpParts(
    ipOctet1: String,
    ipOctet2: String,
    ipOctet3: String,
    ipOctet4: String
)=listOf(ipOctet1, ipOctet2, ipOctet3, ipOctet4)
    .mapNotNull { it -> if (it.isNotBlank()) it.toInt().toString() else null } // 为空的段被跳过
    .joinToString(".") // 转换为字符串并用点分隔
    .trimEnd('.') // 去掉末尾的点（如果存在）
