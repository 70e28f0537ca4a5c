package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

/**
 * The PIN keypad's back key: delegates entirely to viewModel.removeLastPinDigit and holds no
 * state of its own.
 */
class ForgotPinAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.removeLastPinDigit()
    }
}
