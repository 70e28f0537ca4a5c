/*
 * Renders a registration form with first name, last name and phone fields, an agreement checkbox
 * and a submit button, and checks the input before handing it to the caller. Field values and
 * error messages live either in a supplied LeftPanelState or in state remembered locally, while
 * the agreement flag is always local. A click on the button first requires agreement, showing a
 * terms dialog if it is missing. It then runs validateAndRegister, which either sets error
 * messages or passes a RegisterFormData to onRegister together with a lambda that clears the form.
 */
package app.register

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.common.ui.CommonToastState
import app.common.ui.ConfirmDialogParams
import app.common.util.StringResUtils
import app.ui.state.LeftPanelState
import app.ui.theme.AppColors2
import app.ui.theme.AppShapes

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement

/**
 * Shared register form component
 *
 * @param storeName Store name
 * @param initialPhoneNumber Initial phone number (optional)
 * @param loginButtonText Login button text (optional, defaults to the common_register_login_in string)
 * @param bringIntoViewRequester Requester passed to the input fields (optional)
 * @param onRegister Register/login callback function
 * @param leftPanelState Left panel state holding the form fields (optional)
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun RegisterForm(
    storeName: String,
    initialPhoneNumber: String? = null,
    loginButtonText: String? = null,
    bringIntoViewRequester: BringIntoViewRequester? = null,
    onRegister: (RegisterFormData, isAgreed: () -> Unit) -> Unit,
    leftPanelState: LeftPanelState? = null,
) {

    // The controller may be null, hence the safe call when the keyboard is hidden after valid
    // input.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Use state from LeftPanelState or create local state
    val (firstName, lastName, phoneNumber, firstNameError, phoneError) = if (leftPanelState != null) {
        // Use shared state
        listOf(
            leftPanelState.firstName,
            leftPanelState.lastName,
            leftPanelState.phoneNumber,
            leftPanelState.firstNameError,
            leftPanelState.phoneError
        )
    } else {
        // Create local state
        listOf(
            remember { mutableStateOf("") },
            remember { mutableStateOf("") },
            remember { mutableStateOf(initialPhoneNumber ?: "") },
            remember { mutableStateOf("") },
            remember { mutableStateOf("") }
        )
    }
    // Agreement is kept only here, never in LeftPanelState, and the reset lambda given to
    // onRegister does not clear it, so after a successful register the box stays ticked until the
    // user taps it again.
    val agreed = remember { mutableStateOf(false) }

    // Validation logic
    fun validateAndRegister() {
        // Reset errors
        firstNameError.value = ""
        // Errors are cleared first so a field fixed since the last attempt loses its old message;
        // for example, a first name now filled but an empty phone leaves only phoneError set.
        phoneError.value = ""

        // Validate
        if (firstName.value.isEmpty() || phoneNumber.value.isEmpty()) {
            // Each field is checked on its own so the user sees every missing required value at
            // once; only emptiness is tested, so a value made of spaces passes.
            if (firstName.value.isEmpty()) {
                // StringResUtils is used instead of stringResource because this runs from a click
                // handler, outside composition, where composable calls are not allowed.
                firstNameError.value = StringResUtils.getFormattedString(R.string.common_required, StringResUtils.getStringResource(R.string.common_first_name))
            }
            if (phoneNumber.value.isEmpty()) {
                phoneError.value = StringResUtils.getStringResource(R.string.common_enter_invalid_number)
            }
            // Returning here keeps invalid data from reaching onRegister, and the keyboard and
            // focus stay as they are so the user can keep typing.
            return
        }

        // The keyboard is hidden and focus dropped only once the input is valid, before the
        // caller's callback runs.
        keyboard?.hide()
        focusManager.clearFocus()
        // The trailing lambda is the second onRegister argument, so the form is cleared only if
        // the caller invokes it; a caller that never calls it keeps the entered values on screen.
        onRegister(
            RegisterFormData(
                firstName = firstName.value,
                lastName = lastName.value,
                phoneNumber = phoneNumber.value
            )
        ) {
            //reset view data
            firstName.value = ""
            // Last name is cleared too, although it is never validated.
            lastName.value = ""
            phoneNumber.value = ""
            // The fields were just cleared, so any error messages are cleared too and the form
            // starts fresh.
            firstNameError.value = ""
            phoneError.value = ""
        }
    }

    // Most sizes, paddings and font sizes pass through getScaleValue before becoming dp or sp;
    // only the 1.dp checkbox border does not.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        androidx.compose.material.Text(
            text = stringResource(R.string.common_register),
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(22).sp,
                fontWeight = FontWeight.W600,
            ),
            textAlign = TextAlign.Center,
        )

        // Name input row
        Row(
            modifier = Modifier.padding(top = getScaleValue(20).dp),
            horizontalArrangement = Arrangement.spacedBy(getScaleValue(16).dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // First name
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Typing updates firstName but leaves firstNameError untouched, so an error
                // message stays until the next submit attempt resets it.
                Screen2InputItem(
                    value = firstName.value,
                    onValueChange = { firstName.value = it },
                    placeHolder = stringResource(R.string.common_required_placeholder, stringResource(R.string.common_first_name)),
                    errorMessage = firstNameError.value,
                    requester = bringIntoViewRequester
                )
            }
            // Last name
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // No errorMessage is passed here because validation treats last name as optional;
                // all three inputs share the same bringIntoViewRequester.
                Screen2InputItem(
                    value = lastName.value,
                    onValueChange = { lastName.value = it },
                    placeHolder = stringResource(R.string.common_last_name),
                    requester = bringIntoViewRequester
                )
            }
        }

        // Phone input
        Screen2InputItem(
            value = phoneNumber.value,
            onValueChange = { phoneNumber.value = it },
            placeHolder =  stringResource(R.string.common_required_placeholder, stringResource(R.string.phone_number)),
            errorMessage = phoneError.value,
            requester = bringIntoViewRequester,
            modifier = Modifier.padding(top = getScaleValue(20).dp)
        )

        // Agreement checkbox
        Row(
            modifier = Modifier
                .padding(top = getScaleValue(16).dp)
                .fillMaxWidth()
                .height(getScaleValue(24).dp)
                .clickableNoIndication {
                    // The whole row, label included, toggles agreement, not just the box.
                    agreed.value = !agreed.value
                },
            horizontalArrangement = Arrangement.spacedBy(
                getScaleValue(8).dp,
                alignment = Alignment.CenterHorizontally
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When agreed, the border becomes transparent and the check image fills the box
            // instead.
            Box(
                modifier = Modifier
                    .size(getScaleValue(24).dp)
                    .border(
                        width = 1.dp,
                        color = if (agreed.value) Color.Transparent else AppColors2.checkboxBorder(),
                        shape = AppShapes.checkbox()
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (agreed.value) {
                    Image(
                        painter = painterResource(R.drawable.ic_common_white_select),
                        contentDescription = null,
                        modifier = Modifier.size(getScaleValue(24).dp)
                    )
                }
            }

            // The label text is fixed; unlike the dialog, it does not include storeName.
            androidx.compose.material.Text(
                text = stringResource(R.string.common_register_i_agree),
                style = TextStyle(
                    color = AppColors2.textSecondary(),
                    fontSize = getScaleValue(15).sp,
                    fontWeight = FontWeight.W400,
                )
            )
        }

        // Login/Register button
        Box(
            modifier = Modifier
                .padding(top = getScaleValue(24).dp)
                .fillMaxWidth()
                .height(getScaleValue(60).dp)
                .background(
                    color = AppColors2.buttonBackground(),
                    shape = RoundedCornerShape(getScaleValue(8).dp)
                )
                .clickableNoIndication {
                    // Without agreement the click opens the terms dialog instead of validating.
                    // Agreeing there ticks the box and continues straight into validation.
                    // Disagreeing leaves agreed false, so nothing is submitted.
                    if (!agreed.value) {
                       // storeName is used only here, formatted into the terms text of the dialog.
                       CommonToastState.showConfirmDialog(
                           ConfirmDialogParams(
                               title = StringResUtils.getStringResource(R.string.common_register_termsOfService),
                               content = StringResUtils.getFormattedString(R.string.common_register_termsOfService_content, storeName),
                               buttonArrangement = Screen2TinyButtonArrangement.Horizontal,
                               confirmButtonText = StringResUtils.getStringResource(R.string.common_register_agree),
                               cancelButtonText = StringResUtils.getStringResource(R.string.common_register_disagree),
                               onConfirm = {
                                   agreed.value = true
                                   validateAndRegister()
                               },
                               cancelable = false,
                           )
                       )
                        // Returning keeps validateAndRegister from running while the dialog is
                        // still waiting for an answer.
                        return@clickableNoIndication
                    }
                    // Reached only when agreement was already given, so validation runs at once.
                    validateAndRegister()
                },
            contentAlignment = Alignment.Center
        ) {
            // A null loginButtonText falls back to the common login string, resolved during
            // composition.
            androidx.compose.material.Text(
                text = loginButtonText ?: stringResource(R.string.common_register_login_in),
                style = TextStyle(
                    color = Color.White,
                    fontSize = getScaleValue(16).sp,
                    fontWeight = FontWeight.W500,
                )
            )
        }
    }
}
