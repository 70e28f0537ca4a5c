/*
 * Draws a code field and a request button in one row for the platform chosen in the shared
 * DeliveryLoginViewModel. It asks the ViewModelStoreOwner extensions whether that platform needs a
 * code right now. Typed text goes into codeInput, which verifyCode returns later.
 */
package com.fensaren.module_delivery.login.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.delivery.login.hasBoundAccount
import app.delivery.login.isLoginCompleted
import app.delivery.login.requestValidateCode
import app.ui.button.CommonButton
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import theme.AppColors

/**
 * The code input of the login form, shown once the platform asks for a code (GoFood after the code
 * was sent, ShopeeFood when its login needs an SMS code); the button sends a new code.
 */
@Composable
fun DeliveryLoginValidateView() {
    // viewModel() without a key returns the owner's existing instance, so this view shares its
    // selected platform and inputs with the rest of the login page.
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    // Without a ViewModelStoreOwner, the view draws nothing.
    val owner = LocalViewModelStoreOwner.current ?: return
    val platform = loginViewModel.selectedPlatform.value
    // While no platform is chosen, selectedPlatform is "" (as onLoginComplete resets it), and
    // nothing is drawn.
    if (platform.isBlank()) return
    // For "shopeefood" the row depends on isLoginCompleted; for any other key it depends on
    // hasBoundAccount. For example, "gofood" shows the row only once hasBoundAccount returns true.
    val needsCode = if (platform == "shopeefood") owner.isLoginCompleted(platform) else owner.hasBoundAccount(platform)
    if (!needsCode) return
    Row(
        modifier = Modifier.padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The field is controlled: every keystroke writes codeInput, and the value is read back
        // from it.
        OutlinedTextField(
            value = loginViewModel.codeInput.value,
            onValueChange = { loginViewModel.codeInput.value = it },
            label = { Text(stringResource(R.string.auth_code)) },
            singleLine = true,
            modifier = Modifier.width(240.dp),
        )
        // accountInput is read inside the click lambda, so the request uses the account as typed
        // at click time.
        CommonButton(
            AppColors.primary(),
            modifier = Modifier.height(48.dp),
            text = stringResource(R.string.auth_code),
            onClick = { owner.requestValidateCode(platform, loginViewModel.accountInput.value) },
        )
    }
}
