/*
 * Sets the view model's pinEntered state to true whenever it is invoked.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

class ShowLoadingAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.pinEntered.value = true
    }
}
