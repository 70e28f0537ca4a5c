package app.ui.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

/** CommonSearchBar with the keyword state named value and the search action onDone; nothing without a state. */
@JvmName("CommonSearchBarByValue")
@Composable
fun CommonSearchBar(
    hint: String,
    width: Dp,
    value: MutableState<String>?,
    onDone: () -> Unit,
) {
    if (value == null) return
    CommonSearchBar(hint = hint, width = width, searchKeyword = value, onSearch = onDone)
}
