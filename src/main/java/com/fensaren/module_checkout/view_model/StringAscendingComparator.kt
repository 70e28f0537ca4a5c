/*
 * Sorts strings in ascending natural, case-sensitive order.
 */
package com.fensaren.module_checkout.view_model

private class StringAscendingComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        return compareValues(o1, o2)
    }
}
