/*
 * Orders two values as strings using compareValues; an argument that is null or not a String makes
 * the cast throw.
 */
package com.fensaren.module_checkout.ui.view.dialog

import java.util.Comparator

internal class DishNameComparator<T> : Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues(a as String, b as String)
    }
}
