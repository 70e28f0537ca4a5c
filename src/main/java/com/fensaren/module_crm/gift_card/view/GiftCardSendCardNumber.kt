/*
 * A dialog that collects a phone number or email address and sends a gift card number to it
 * through GiftCardViewModel. The string in sendCardTypeState sets the mode. The mode chooses the
 * field label, the switch button's label and the keyboard type. Switching modes clears the entered
 * text through setCardNumberText(""). The field gets focus and shows the soft keyboard when it
 * first appears. The send button is enabled only when cardIndexState is zero or more and text has
 * been entered. It then passes the dismiss callback to sendCardNumber.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.shift.ShopSettingsStore
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardSendCardNumber(
    onDismissRequest: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner rather than one
    // owned by this dialog, so the mode, text and card index outlive recomposition and are read
    // from there.
    val viewModel: GiftCardViewModel = viewModel()
    // Remembered so the same requester is kept across recompositions; it is attached to the text
    // field and used by the effect below.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Clicks outside the dialog do not dismiss it; only the two close callbacks do, and both call
    // onDismissRequest.
    NewCommonDialog(
        true,
        true,
        headerTitle = stringResource(R.string.gift_card_send_card_number),
        footerButtonArrangement = NewButtonArrangement.None,
        dialogProperties = DialogProperties(dismissOnClickOutside = false),
        autoFocus = true,
        onCloseClick = onDismissRequest,
        onCloseButtonClick = onDismissRequest
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .height(24.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Only the exact value "SendCardNumberPhone" selects the phone label; any other
                // value, including an unset one, is treated as email mode.
                Text(
                    text = stringResource(if(viewModel.sendCardTypeState.value == "SendCardNumberPhone") R.string.phone_number else R.string.customer_new_email),
                    style = AppTypography.subtitle()
                        .copy(color = AppColors.primaryText())
                )
                Spacer(modifier = Modifier.weight(1f))
                // The mode switch is offered only once shop settings are loaded; until then the
                // user stays in whatever mode sendCardTypeState already holds.
                if (ShopSettingsStore.isSettingsLoaded) {
                    // The label names the other mode, the one a tap switches to, not the current
                    // one.
                    CommonButton(
                        buttonColor = Color.Transparent,
                        modifier = Modifier.height(24.dp),
                        icon = painterResource(R.drawable.ic_method_switch),
                        iconSize = 24.dp,
                        paddingValue = PaddingValues(
                            vertical = 0.dp,
                            horizontal = 0.dp
                        ),
                        label = stringResource(if (viewModel.sendCardTypeState.value == "SendCardNumberPhone") R.string.customer_new_email else R.string.phone_number),
                        labelStyle = AppTypography.caption().copy(color = AppColors.secondaryText()),
                        labelSpace = 8.dp,
                        enabledColor = AppColors.secondaryText()
                    ) {
                        // Any value other than "SendCardNumberPhone" becomes phone. So
                        // "SendCardNumberEmail" gives phone, and phone gives
                        // "SendCardNumberEmail".
                        viewModel.sendCardTypeState.value = if (viewModel.sendCardTypeState.value == "SendCardNumberPhone") "SendCardNumberEmail" else "SendCardNumberPhone"
                        // Clearing the text means a phone number typed in one mode is not carried
                        // into email mode, or the other way round.
                        viewModel.setCardNumberText("")
                    }
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .clip(AppShapes.medium())
                    .background(Color.White, AppShapes.medium())
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // The text lives in the view model and each edit goes through setCardNumberText.
                // The Done action only hides the keyboard and clears focus; it does not send.
                BasicTextField(
                    value = viewModel.cardNumberText,
                    onValueChange = { viewModel.setCardNumberText(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    textStyle = AppTypography.input().copy(
                        color = AppColors.inputText(),
                        textAlign = TextAlign.Center
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (viewModel.sendCardTypeState.value == "SendCardNumberPhone") KeyboardType.Phone else KeyboardType.Email,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    }),
                    singleLine = true,
                    maxLines = 1,
                    visualTransformation = VisualTransformation.None,
                    cursorBrush = SolidColor(AppColors.primary()),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.Center) {
                            // isBlank() shows the placeholder for empty or whitespace-only text.
                            // The placeholder is drawn under the editable text in the same centred
                            // Box.
                            if (viewModel.cardNumberText.isBlank()) {
                                Text(
                                    text = stringResource(R.string.bar_tab_input),
                                    style = AppTypography.input()
                                        .copy(color = AppColors.placeholderText())
                                )
                            }
                            // The editable text and cursor are drawn only where innerTextField is
                            // called; leaving it out would hide the input.
                            innerTextField()
                        }
                    }
                )
                // Keyed on Unit, the effect runs once when it enters composition, not on each
                // recomposition. By then the focusRequester modifier is attached to the field.
                // onDispose is empty because nothing needs undoing.
                DisposableEffect(Unit) {
                    focusRequester.requestFocus()
                    keyboardController?.show()
                    onDispose { }
                }
            }
            Spacer(Modifier.size(30.dp))
            CommonButton(
                buttonColor = AppColors.primary(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .clip(AppShapes.medium()),
                label = stringResource(R.string.gift_card_send),
                labelStyle = AppTypography.button().copy(color = AppColors.primaryText()),
                enabled = viewModel.cardIndexState.value >= 0 && viewModel.cardNumberText.isNotEmpty(),
            ) {
                // onDismissRequest is passed in, so whether and when the dialog closes after
                // sending is decided inside sendCardNumber.
                viewModel.sendCardNumber(onDismissRequest)
            }
        }
    }
}
