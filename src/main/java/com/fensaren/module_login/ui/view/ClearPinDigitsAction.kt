/*
 * Empties the view model's collected PIN digits each time it is invoked.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

class ClearPinDigitsAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.pinDigits.clear()
    }
}
