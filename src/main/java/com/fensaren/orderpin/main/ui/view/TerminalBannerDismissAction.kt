/*
 * Callback that sets the held MutableState<Boolean> to false, with the same effect as
 * ServerTerminalDismissAction.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.runtime.MutableState

internal class TerminalBannerDismissAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
