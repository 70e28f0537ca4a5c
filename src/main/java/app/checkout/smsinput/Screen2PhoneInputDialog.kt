/*
 * Shows a modal dialog where the user types a phone number on an on-screen keyboard to get an SMS
 * receipt. The number is not stored here. Each key edit goes out through onChange, and the caller
 * must pass the new value back in as phone, so the keyboard and the input item show the caller's
 * copy. Two local states hold the field's highlight color and a validation message. Pressing done
 * resets both, then either shows the message for an empty number or hands the number to
 * onDoneClick.
 */
package app.checkout.smsinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.common.util.StringResUtils
import app.register.Screen2CommonDialog
import app.register.Screen2InputItem
import app.register.Screen2KeyboardString

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_common.ui.screen2.components.Screen2ButtonArrangement
import com.fensaren.module_crm.R as CrmR

import app.theme.AppColors
import app.theme.AppColors2

/**
 * Closing or dismissing the dialog only calls onDismiss, and visible is always passed as true, so
 * the caller decides when to stop composing it; maxLength is handed to the keyboard unchanged.
 */
@Composable
fun Screen2PhoneInputDialog(
    phone: String = "",
    onChange: (String) -> Unit,
    maxLength: Int = -1,
    onDoneClick: (String) -> Unit,
    onDismiss: () -> Unit,
) {

    // Holds the validation message and is empty while there is no error; it is given to the input
    // item as its text and also drawn in the error text color in the row below.
    var inputText = remember { mutableStateOf(value = "") }
    // Field color is transparent at first, switches to the highlight color on any key edit, and
    // goes back to transparent when done is pressed.
    var inputColor = remember { mutableStateOf(value = Color.Transparent) }

    Screen2CommonDialog(
        visible = true,
        title = stringResource(id = R.string.sms_sms_receipt),
        enableClose = true,
        buttonArrangement = Screen2ButtonArrangement.None,
        onClose = { onDismiss() },
        onDismiss = { onDismiss() },
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {

                Screen2InputItem(
                    title = stringResource(id = CrmR.string.customer_new_phone),
                    text = inputText.value,
                    value = phone,
                    color = inputColor.value,
                    background = Color.White,
                    textStyle = TextStyle(
                        color = AppColors2.primaryText(),
                        fontSize = getScaleValue(28).sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Center
                    ),
                    valueTextStyle = TextStyle(
                        color = AppColors.valueText(),
                        fontSize = getScaleValue(28).sp,
                        fontWeight = FontWeight.W600
                    ),
                    requestFocus = false,
                    hideText = false,
                    height = getScaleValue(48).dp,
                    hPad = getScaleValue(20).dp,
                    vPad = getScaleValue(20).dp,
                    vSpacer = getScaleValue(4).dp
                )

                // The row keeps a fixed height even when no message is shown, so the keyboard
                // below does not move when an error appears or clears.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(getScaleValue(20).dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (inputText.value.isNotEmpty()) {
                        Text(
                            text = inputText.value,
                            style = TextStyle(
                                color = AppColors2.errorText(),
                                fontSize = getScaleValue(14).sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                }

                Screen2KeyboardString(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(getScaleValue(278).dp),
                    text = phone,
                    maxLength = maxLength,
                    onTextChange = {
                        inputColor.value = AppColors2.highlight()
                        onChange(it)
                    },
                    onDone = {
                        inputColor.value = Color.Transparent
                        inputText.value = ""
                        when {
                            // For example, pressing done with phone "" sets the message and skips
                            // onDoneClick, while a non-empty phone leaves the message cleared and
                            // is passed on; only emptiness is checked here, not format or length.
                            phone.isEmpty() -> {
                                inputText.value = StringResUtils.getStringResource(
                                    id = CommonR.string.common_enter_invalid_number
                                )
                            }
                            else -> {
                                onDoneClick(phone)
                            }
                        }
                    })

            }
        }
    )
}
