package content

import androidx.compose.runtime.Composable

/**
 * The screen the generic UIActivity shows: a caller sets it before starting UIActivity (nothing
 * is shown until then).
 */
object BaseContent {
    private var content: @Composable () -> Unit = {}

    fun setContent(screen: @Composable () -> Unit) {
        content = screen
    }

    fun getContent(): @Composable () -> Unit = content
}
