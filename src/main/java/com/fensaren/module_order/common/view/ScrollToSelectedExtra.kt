package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.fensaren.export_db.entity.ExtraModel

class ScrollToSelectedExtra(
    private val extras: List<ExtraModel>,
    private val listState: LazyListState,
    private val selectedState: MutableState<String>,
    private val selectedId: String
) {
    /**
     * Suspends until the scroll completes. selectedState is set afterwards, even when selectedId
     * is not in extras.
     */
    suspend fun scrollToSelected() {
        val index = extras.indexOfFirst { it.id == selectedId }
        // Two list items per extra; falls back to the top when the id is not found
        listState.scrollToItem(if (index >= 0) index * 2 else 0)
        selectedState.value = selectedId
    }
}
