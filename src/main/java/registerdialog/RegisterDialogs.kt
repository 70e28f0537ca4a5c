package registerdialog

import androidx.compose.runtime.Composable
import app.register.RegisterFormData
import app.shift.ShopSettingsStore

/**
 * The customer display's member sign-up (app.checkout.dialog.RegisterDialog) for the shop of the
 * signed-in user; [registerViewModel] is the page's register state and not needed to draw it.
 */
@Composable
fun RegisterDialog(
    registerViewModel: Any?,
    onDismiss: () -> Unit,
    onRegister: (RegisterFormData, () -> Unit) -> Unit,
) {
    app.checkout.dialog.RegisterDialog(
        storeName = ShopSettingsStore.currentUser.value?.shopName.orEmpty(),
        onDismiss = onDismiss,
        onRegister = onRegister,
    )
}

/** The sign-up succeeded (app.checkout.dialog.RegisterSuccessDialog). */
@Composable
fun RegisterSuccessDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) =
    app.checkout.dialog.RegisterSuccessDialog(onDismiss = onDismiss, onConfirm = onConfirm)
