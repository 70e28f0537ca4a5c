package com.fensaren.module_login.ui.view

import androidx.compose.runtime.Composable

// The PIN lock screen and logout warning dialogs under the lower-case names the home page imports.

@Composable
fun pinCodeLockScreenDialog(onDismissRequest: () -> Unit) = PinCodeLockScreenDialog(onDismissRequest)

@Composable
fun logoutWarningDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = LogoutWarningDialog(onConfirm, onDismiss)
