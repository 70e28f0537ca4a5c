/*
 * A Boolean callback that, on each call, launches a coroutine in the home view model's scope to
 * open shift settings with that value.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

/**
 * Callback for shift state changes.
 */
class ShiftStateCallback(
    private val viewModel: HomeViewModel
) : (Boolean) -> Unit {

    override operator fun invoke(value: Boolean) {
        viewModel.viewModelScope.launch {
            ShiftSettingSaveCoroutine(value).invoke()
        }
    }
}
