/*
 * Sets the given Boolean state to true. OrderDetailComposable uses it for print order.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.MutableState

class SetFlagTrueLambda(private val state: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke()
    {
        state.value = true
    }
}
