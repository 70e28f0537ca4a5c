package com.fensaren.module_order.history.filtersearch.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import history.filtersearch.ui.HistoryFilterSearchView

/** The search field of the transactions page: [query] holds the text; onSearch closes it. */
@Composable
fun SearchView(
    placeholder: String,
    query: MutableState<String>,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
) {
    HistoryFilterSearchView(hint = placeholder, searchKeyword = query, onSearch = onQueryChange, onCancel = onSearch)
}
