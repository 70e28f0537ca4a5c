package progress

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent

/**
 * The page's progress cover for the app-wide loading message (ToastManager): drawn over the page
 * while a loading message is up, nothing otherwise.
 */
@Composable
fun ProgressIndicator() {
    CommonLoadingViewForMainEvent()
}
