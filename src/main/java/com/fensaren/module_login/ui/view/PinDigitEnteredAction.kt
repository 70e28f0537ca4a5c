/*
 * Passes each entered PIN digit to the view model, then sets the completion state once exactly
 * four digits are held.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.module_login.LoginViewModel

class PinDigitEnteredAction(private val viewModel: LoginViewModel, private val completeState: MutableState<Boolean>) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.addPinDigit(it)
        if (viewModel.pinDigits.size == 4) {
            completeState.value = true
        }
    }
}
