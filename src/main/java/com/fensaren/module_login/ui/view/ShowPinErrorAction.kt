/*
 * Sets the view model's pinLoginVisible state to true whenever it is invoked.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

class ShowPinErrorAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.pinLoginVisible.value = true
    }
}
