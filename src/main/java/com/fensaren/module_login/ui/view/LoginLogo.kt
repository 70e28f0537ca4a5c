/*
 * Reads and writes the LoginViewModel that viewModel() hands out, so it works on the same instance
 * as the rest of the login page. It shows the shop's name as a title, then one of two forms chosen
 * by the model's loginMethod. The PIN pad reads model.pinDigits and passes each key to action
 * objects built around the model. The account form writes account and pin and clears their error
 * flags, then calls loginWithAccount. The help text below both forms follows the same loginMethod
 * check.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.permission.view.PinLoginIndicatorView
import com.fensaren.module_common.ui.view.LoginInputItemView
import com.fensaren.module_common.ui.view.LoginInputType
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R
import theme.AppColors2
import theme.AppTypography

/**
 * The login form in the right panel of the login page: account and password with the login
 * button, or the shop's PIN pad while the login method is PIN; below it the link to the method's
 * help (LoginPage shows the help dialog while pinEntered is set).
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun LoginLogo(columnScope: ColumnScope) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so state set
    // here is the state other composables under that owner see.
    val model: LoginViewModel = viewModel()
    // This can be null where no software keyboard controller is provided; it is passed on as is to
    // the submit action.
    val keyboardController = LocalSoftwareKeyboardController.current
    // One requester, remembered across recompositions, is shared by both input fields.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Kept across recompositions and handed to the digit action, so it survives the redraws that
    // each entered digit causes.
    val pinComplete = remember { mutableStateOf(false) }

    with(columnScope) {
        // The title falls back to the login string when pinShopInfo or its shopName is null, or
        // when the shopName is empty. For example, a shopName of "" shows the login title.
        Text(
            text = model.pinShopInfo.value?.shopName?.takeIf { it.isNotEmpty() } ?: stringResource(R.string.login),
            style = AppTypography.shopName.copy(color = AppColors2.textPrimary)
        )

        Spacer(modifier = Modifier.height(32.dp))

        // This is a plain string match, so any other method, including null, shows the account
        // form.
        if (model.loginMethod.value == "login_method_pin") {
            PinLoginIndicatorView(model.pinDigits)

            Spacer(modifier = Modifier.height(20.dp))

            PinLoginKeyboardView(
                onInput = PinDigitEnteredAction(model, pinComplete),
                onBack = ForgotPinAction(model),
                onClear = ClearPinDigitsAction(model),
            )
        } else {
            // Typing clears accountError, so the tip goes away at the first change; the clear
            // button empties the field but leaves the flag as it is.
            LoginInputItemView(
                type = LoginInputType.Account,
                value = model.account.value,
                onValueChange = {
                    model.account.value = it
                    model.accountError.value = false
                },
                showTips = model.accountError.value,
                bringIntoViewRequester = bringIntoViewRequester,
                onClear = { model.account.value = "" },
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The password is kept in model.pin, which is separate from the pinDigits list that
            // the PIN pad fills.
            LoginInputItemView(
                type = LoginInputType.Password,
                value = model.pin.value,
                onValueChange = {
                    model.pin.value = it
                    model.pinError.value = false
                },
                showTips = model.pinError.value,
                bringIntoViewRequester = bringIntoViewRequester,
                onClear = { model.pin.value = "" },
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The keyboard is hidden before loginWithAccount is called.
            PrimaryButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("login"),
                text = stringResource(R.string.login),
                onClick = {
                    HideKeyboardOnSubmitAction(keyboardController).invoke()
                    model.loginWithAccount()
                }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(
                if (model.loginMethod.value == "login_method_pin") R.string.login_with_pin_help
                else R.string.login_with_account_help
            ),
            modifier = Modifier.clickableNoIndication {
                // A tap passes the model to ShowLoadingAction.
                ShowLoadingAction(model).invoke()
            },
            style = AppTypography.body.copy(color = AppColors2.textSecondary)
        )
    }
}
