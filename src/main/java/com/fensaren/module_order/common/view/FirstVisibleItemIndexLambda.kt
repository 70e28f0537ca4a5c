/*
 * Function object that reads the list's first visible item index on each call.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyListState

class FirstVisibleItemIndexLambda(private val listState: LazyListState) : () -> Int {
    override fun invoke(): Int {
        return listState.firstVisibleItemIndex
    }
}
