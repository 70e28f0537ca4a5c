package errorpage

import androidx.compose.runtime.Composable

/** The page shown when loading failed (status.ErrorView), under the package the table page imports it from. */
@Composable
fun ErrorView(message: String? = null) {
    status.ErrorView(message)
}
