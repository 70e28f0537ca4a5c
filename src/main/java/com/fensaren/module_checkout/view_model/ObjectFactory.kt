/*
 * Supplier that returns a new FeeCalculator on each call.
 */
package com.fensaren.module_checkout.view_model

import fee.FeeCalculator

private object ObjectFactory : Function0<FeeCalculator> {
    override fun invoke(): FeeCalculator = FeeCalculator()
}
