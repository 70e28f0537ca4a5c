package registerdialog

import androidx.compose.runtime.Composable
import app.register.RegisterFormData

/** The customer display's member sign-up (register.RegisterDialog) under the package some screens import it from. */
@Composable
fun RegisterDialog(
    registerViewModel: Any?,
    onDismiss: () -> Unit,
    onRegister: (RegisterFormData, () -> Unit) -> Unit,
) = register.RegisterDialog(registerViewModel, onDismiss, onRegister)

/** The sign-up succeeded (register.RegisterSuccessDialog). */
@Composable
fun RegisterSuccessDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) =
    register.RegisterSuccessDialog(onDismiss = onDismiss, onConfirm = onConfirm)
