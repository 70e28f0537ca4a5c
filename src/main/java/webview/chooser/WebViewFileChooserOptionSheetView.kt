/*
 * Composable that shows the file-chooser option sheet and wires each of its three choices to the
 * matching WebViewFileChooser action. After each action it hides the bottom sheet on the caller's
 * coroutine scope.
 */
package webview.chooser

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import com.fensaren.module_common.ui.view.FileChooserOptionSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import webview.core.WebViewFileChooser

@Composable
fun showFileChooserOptionSheet(
    activity: Activity,
    fragment: Fragment?,
    webViewFileChooser: WebViewFileChooser,
    state: ModalBottomSheetState,
    scope: CoroutineScope
){
    FileChooserOptionSheet(
        chooseTakePhoto={
            webViewFileChooser.takePhoto(true)
            scope.launch{

                state.hide()
            }
        },
        chooseUseExisting={
            webViewFileChooser.chooseExistingFile(activity,fragment)
            scope.launch {
                state.hide()
            }
        },
        chooseUseGalleryPicture = {
            webViewFileChooser.chooseGalleryPicture(activity, fragment)
            scope.launch {
                state.hide()
            }
        }
    )
}
