/*
 * Sets the view model's pinEntered state back to false when invoked.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

class DismissLoadingAction(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.pinEntered.value = false
    }
}
