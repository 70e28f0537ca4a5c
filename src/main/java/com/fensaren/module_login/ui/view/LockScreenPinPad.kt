package com.fensaren.module_login.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.permission.view.PinLoginIndicatorView
import com.fensaren.module_login.LoginViewModel

/** The entered PIN digits as dots (PinLoginIndicatorView), as the lock screen shows them. */
@Composable
fun AmountInputDisplay(pinDigits: SnapshotStateList<String>) {
    PinLoginIndicatorView(pinDigits)
}

/**
 * The PIN pad with the lock screen's callbacks: [onDigitEnteredAction] gets each digit and whether
 * it completes the PIN (the fourth digit, after which the login starts and the digits start over);
 * [onForgotPinAction] is the back key, [onClearAllAction] the clear key.
 */
@Composable
fun PinLoginKeyboardView(
    onDigitEnteredAction: (String, Boolean) -> Unit,
    onForgotPinAction: () -> Unit,
    onClearAllAction: () -> Unit,
) {
    val viewModel: LoginViewModel = viewModel()
    PinLoginKeyboardView(
        onInput = { digit -> onDigitEnteredAction(digit, viewModel.pinDigits.size + 1 >= 4) },
        onBack = onForgotPinAction,
        onClear = onClearAllAction,
    )
}
