package sheet

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import webview.chooser.showFileChooserOptionSheet
import webview.core.WebViewFileChooser

/** The file chooser's option sheet of a web page (take a photo / gallery / existing file). */
@Composable
fun WebViewSheet(
    activity: Activity,
    fragment: Fragment?,
    webViewFileChooser: WebViewFileChooser,
    state: ModalBottomSheetState,
    scope: CoroutineScope,
) = showFileChooserOptionSheet(activity, fragment, webViewFileChooser, state, scope)
