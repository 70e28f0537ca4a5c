/*
 * Key function that returns null for every argument, including null.
 */
package com.fensaren.module_order.common.view

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
