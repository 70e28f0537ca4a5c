/*
 * Turns a list index into a key by passing both the index and that row to key.
 */
package com.fensaren.module_checkout.ui.view.dialog

private class SplitBillKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
