/*
 * Asks the view model to reload its configuration manually whenever it is invoked.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

class ResetPinLoginAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.reloadConfigManually()
    }
}
