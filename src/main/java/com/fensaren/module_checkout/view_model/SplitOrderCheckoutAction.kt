/*
 * Wraps one bill checkout request: it passes the parameter map unchanged to the checkout
 * repository and returns the repository's Result.
 */
package com.fensaren.module_checkout.view_model

private class SplitOrderCheckoutAction(
    val model: BillViewModel,
    val map: Map<String, Any?>,
) {
    suspend fun run(): Result<com.fensaren.data.checkout.model.BillCheckoutResultModel> {
        return model.checkoutRepository.billCheckout(map)
    }
}
