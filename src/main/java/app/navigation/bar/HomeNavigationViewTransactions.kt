package app.navigation.bar

import androidx.compose.runtime.Composable

/** The top bar of a sub page (the transactions page): [backArrow] shows back, [event] handles it. */
@Composable
fun HomeNavigationView(
    text: String,
    backArrow: Boolean,
    collect: Boolean,
    event: () -> Unit,
) {
    HomeNavigationView(title = text, isSubPage = backArrow, showOrderRecord = collect, onBackClick = event)
}
