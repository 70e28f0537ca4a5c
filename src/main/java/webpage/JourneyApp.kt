package webpage

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.fensaren.module_common.ui.view.CommonModalBottomSheetLayout
import com.fensaren.module_common.ui.view.expandSheet
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.module_webview.ui.CommonWebView
import kotlinx.coroutines.launch
import webview.chooser.showFileChooserOptionSheet
import webview.core.WebViewFileChooser

/**
 * A back-office web page inside the POS (WebPageFragment): the web view at [url] with the JS bridge
 * (calls go to [callback], which answers through its second argument and returns whether it handled
 * the call), the file chooser's option sheet, and back handling inside the page when
 * [isHandleGoBack]. [provideWebView] receives the web view once it exists. [lifecycleOwner] is the
 * hosting fragment.
 */
@Composable
fun JourneyApp(
    lifecycleOwner: LifecycleOwner,
    fragmentManager: FragmentManager,
    url: String,
    imagePickerHelper: WebViewFileChooser,
    isHandleGoBack: Boolean,
    callback: (JsInterfaceDataModel, (Any) -> Unit) -> Boolean,
    provideWebView: (WebView) -> Unit,
) {
    val fragment = lifecycleOwner as? Fragment
    val activity = fragment?.requireActivity() ?: lifecycleOwner as FragmentActivity
    CommonModalBottomSheetLayout(
        sheetContent = { state, scope ->
            showFileChooserOptionSheet(activity, fragment, imagePickerHelper, state, scope)
        },
        content = { state, scope ->
            CommonWebView(
                modifier = Modifier.fillMaxSize(),
                activity = activity,
                webUrl = url,
                interceptBack = isHandleGoBack,
                onShowFileChooser = { _, filePathCallback, params ->
                    imagePickerHelper.showFileChooser(
                        activity,
                        fragment,
                        { scope.launch { state.expandSheet() } },
                        filePathCallback,
                        params,
                    )
                },
                onJsMessage = callback,
                onWebViewCreated = provideWebView,
            )
        },
    )
}
