/*
 * Function object that, when invoked, sets the bill model's secondaryFlagEnabled state to true.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class EnableSecondaryFlagLambda(private val billModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        billModel.secondaryFlagEnabled.value = true
    }
}
