/*
 * Draws the delivery login page's account form as two composables, a header and the input fields,
 * that both read one DeliveryLoginViewModel from the current ViewModelStoreOwner. The header first
 * composes the platform choice dialog. Then both parts apply the same check: a non-blank
 * selectedPlatform for which the owner's isLoggedIn returns true. So they appear or vanish
 * together. Typed text goes straight into the view model's accountInput and passwordInput. The
 * GoFood path replaces the password field with a code request that sends the account text.
 */
package delivery.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.delivery.login.isLoggedIn
import app.delivery.login.requestValidateCode
import app.ui.button.CommonButton
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import theme.AppColors
import theme.AppTypography

/**
 * The account form's head, shown while a platform's account form is open: the platform's name and
 * a close that leaves the page.
 */
@Composable
fun DishSettingSpacers(onFinish: () -> Unit) {
    // This is composed before any guard, so the choice dialog is drawn even when the header below
    // returns early.
    DeliveryLoginDialog(onFinish) // the platform choice (shown while the page opens without a platform, isLogin false)
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    val owner = LocalViewModelStoreOwner.current ?: return
    val platform = loginViewModel.selectedPlatform.value
    if (platform.isBlank() || !owner.isLoggedIn(platform)) return
    // The label falls back to the platform key when no entry matches or its platform_name is
    // blank; e.g. an entry with an empty name for "gofood" shows "gofood".
    val name = loginViewModel.platforms.firstOrNull { it.platform == platform }?.platform_name?.ifBlank { null } ?: platform
    Row(
        modifier = Modifier.width(480.dp).padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = name, style = AppTypography.bodyLarge.copy(color = AppColors.textPrimary))
        // The close icon ends the page through the same onFinish that the dialog receives.
        Image(
            painter = painterResource(R.drawable.icon_common_dialog_close),
            contentDescription = null,
            modifier = Modifier.size(22.dp).clickableNoIndication { onFinish() },
        )
    }
}

/**
 * The account form's inputs for the chosen platform: GoFood logs in with a phone number and a code
 * sent to it; the other platforms with account and password.
 */
@Composable
fun AmountInputDisplay() {
    // viewModel() under the same store owner returns the header's instance, so both parts read the
    // same selectedPlatform.
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    val owner = LocalViewModelStoreOwner.current ?: return
    val platform = loginViewModel.selectedPlatform.value
    if (platform.isBlank() || !owner.isLoggedIn(platform)) return
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        OutlinedTextField(
            value = loginViewModel.accountInput.value,
            onValueChange = { loginViewModel.accountInput.value = it },
            label = { Text(stringResource(R.string.login_account)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = if (platform == "gofood") KeyboardType.Phone else KeyboardType.Text),
            modifier = Modifier.width(400.dp),
        )
        // GoFood gets no password field; the button sends the account text as it stands to
        // requestValidateCode.
        if (platform == "gofood") {
            CommonButton(
                AppColors.primary(),
                text = stringResource(R.string.auth_code),
                onClick = { owner.requestValidateCode(platform, loginViewModel.accountInput.value) },
            )
        } else {
            // Masking changes only what is drawn; passwordInput holds the typed text.
            OutlinedTextField(
                value = loginViewModel.passwordInput.value,
                onValueChange = { loginViewModel.passwordInput.value = it },
                label = { Text(stringResource(R.string.login_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.width(400.dp),
            )
        }
    }
}
