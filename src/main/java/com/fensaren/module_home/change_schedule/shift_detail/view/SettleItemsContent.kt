/*
 * Adds one SettleItemRow per settle item to a lazy list; the class holds the items and is itself a
 * LazyListScope builder function.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.fensaren.data.change_schedule.model.SettleItem

/**
 * Settle items content.
 */
fun SettleItemsContent.addSettleItems(lazyColumn: LazyListScope) {
    lazyColumn.items(this.settleItems) { item ->
        SettleItemRow(item = item)
    }
}

class SettleItemsContent(val settleItems: List<SettleItem>) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        addSettleItems(lazyColumn)
    }
}
