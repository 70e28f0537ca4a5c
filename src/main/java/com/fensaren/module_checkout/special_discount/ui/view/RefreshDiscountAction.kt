/*
 * Callback that resets the special discount view model through resetState each time it is invoked.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel

class RefreshDiscountAction(private val viewModel: SpecialDiscountViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetState()
    }
}
