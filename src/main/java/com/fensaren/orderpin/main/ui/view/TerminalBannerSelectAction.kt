/*
 * Click handler for one brand entry: it passes the entry's position in terminalBrandInfoList to
 * model.selectBrand, then sets the held Boolean state to false.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel

internal class TerminalBannerSelectAction(
    private val model: AddPaymentTerminalViewModel,
    private val index: Int,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        model.selectBrand(index)
        state.value = false
    }
}
