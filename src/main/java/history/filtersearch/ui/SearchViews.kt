package history.filtersearch.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The search button of a history tab row. */
@Composable
fun SearchButton(onClick: () -> Unit) {
    FilterSearchBtn(onClick)
}

/**
 * The search field of a history tab row: [text] holds the typed text, the change callback
 * (onTextChange / onSearchChanged) gets each search, and the close callback (onClick / onClose)
 * leaves search mode.
 */
@Composable
fun SearchView(
    placeholder: String,
    text: MutableState<String>,
    onTextChange: ((String) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onSearchChanged: ((String) -> Unit)? = null,
    onClose: (() -> Unit)? = null,
) {
    HistoryFilterSearchView(
        hint = placeholder,
        searchKeyword = text,
        onSearch = { keyword -> (onTextChange ?: onSearchChanged)?.invoke(keyword) },
        onCancel = { (onClick ?: onClose)?.invoke() },
    )
}
