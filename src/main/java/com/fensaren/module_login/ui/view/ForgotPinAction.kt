/*
 * Forwards each invocation to the view model's forgotPin handler, passing nothing.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

class ForgotPinAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.forgotPin()
    }
}
