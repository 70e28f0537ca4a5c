package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * Confirm order in coroutine: run pre-auth check, sync cart selection, then call [onDone]
 *
 * @param shouldSync when false nothing runs and [onDone] is not called
 * @param model [OrderBaseViewModel] instance
 * @param onDone callback
 */
suspend fun confirmOrderCoroutine(
    shouldSync: Boolean,
    model: OrderBaseViewModel,
    onDone: () -> Unit,
) {
    if (!shouldSync) return
    // Copied into a new list so the pre-auth check works on a fixed snapshot of the cart.
    val cartItems = model.cartItems.toList()
    if (model.checkBarTabOrderPreAuth(false, null, cartItems)) {
        model.syncCartSelection()
    }
    // Runs whether or not the pre-auth check passed; only the cart sync depends on it.
    onDone()
}
