/*
 * Callback that sets the held MutableState<Boolean> to false, so anything reading that state
 * recomposes.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.runtime.MutableState

internal class ServerTerminalDismissAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
