package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * Clears the current cart, then calls the dismiss callback.
 *
 * @property viewModel [OrderBaseViewModel] whose current cart reference is cleared.
 * @property onDismiss Outer dismiss callback invoked after state is reset.
 */
class ClearAndDismissCallback(
    private val viewModel: OrderBaseViewModel,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {

        // Cleared before onDismiss runs, so the dismiss handler already sees no current cart.
        viewModel.currentCart = null

        onDismiss()
    }
}
