/*
 * Shows a cancelable tiny dialog that holds the registration form for the given store. The form's
 * submitted data and a completion callback are passed straight to onRegister, and closing the
 * dialog calls onDismiss.
 */
package app.checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.register.RegisterForm
import app.register.RegisterFormData
import app.register.Screen2CommonDialogTiny
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement

@Composable
fun RegisterDialog(storeName: String, onDismiss: () -> Unit, onRegister: (RegisterFormData, () -> Unit) -> Unit) {
    Screen2CommonDialogTiny(
        appearance = true,
        buttonArrangement = Screen2TinyButtonArrangement.None,
        cancelable = true,
        onDismiss = onDismiss
    ) {
        RegisterForm(
            storeName,
            buttonText = stringResource(id = R.string.common_register),
            onRegister = onRegister
        )
    }
}
