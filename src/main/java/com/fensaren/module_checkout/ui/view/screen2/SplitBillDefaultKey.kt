/*
 * Key function that ignores its item and always returns null.
 */
package com.fensaren.module_checkout.ui.view.screen2

object SplitBillDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
