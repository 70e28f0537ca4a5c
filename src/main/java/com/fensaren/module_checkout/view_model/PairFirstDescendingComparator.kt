/*
 * Sorts pairs by their string key in descending order and ignores the second value.
 */
package com.fensaren.module_checkout.view_model

import kotlin.Pair

private class PairFirstDescendingComparator : Comparator<Pair<String, Any?>> {
    override fun compare(
        o1: Pair<String, Any?>,
        o2: Pair<String, Any?>
    ): Int {
        return compareValues(o2.first, o1.first)
    }
}
