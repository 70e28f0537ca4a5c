/*
 * Shows a server web page in a Compose screen owned by a fragment, inside a modal bottom sheet
 * layout whose sheet hosts the file-picking UI. Events sent from the page's script are dispatched
 * by method name: they set up the file chooser, save images, request camera permission, fetch user
 * info or open external links, answering through handleFinished. A collector on
 * SecondaryEventHolder's event flow reloads the page when the invoice-record reload event arrives.
 * The WebView it needs is stored in shared state once CommonWebView hands it over through
 * onWebViewObtained.
 */
package app.invoicerecord

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.ui.SecondaryEventHolder
import app.endpoints.ServerUrls
import app.webbridge.packResponse
import com.fensaren.module_common.ui.view.CommonModalBottomSheetLayout
import com.fensaren.module_common.ui.view.expandSheet
import com.fensaren.module_crm.invoice_record.InvoiceRecordFragment
import com.fensaren.module_webview.ui.CommonWebView
import com.fensaren.module_webview.view_model.CommonWebViewViewModel
import com.fensaren.project_common.view_model.ImageViewModel
import kotlinx.coroutines.launch
import utils.ToastUtils
import filechooser.CameraPermissions
import filechooser.WebViewFileChooser
import sheet.WebViewSheet
import com.blankj.utilcode.util.LogUtils

@Composable
fun InvoiceRecordWebView(
    url: String,
    fragment: InvoiceRecordFragment,
    webViewFileChooser: WebViewFileChooser
) {
    // Plain concatenation with no separator added, so url must already fit after baseUrl, e.g.
    // baseUrl ending in "/" plus "crm/invoice".
    val webUrl = ServerUrls.baseUrl + url

    // Updated from the lifecycle callback's "scale" entry; a missing or non-Float value falls back
    // to 1f.
    val scale = remember {
        mutableStateOf(1f)
    }

    val imageViewModel = viewModel<ImageViewModel>()
    val webViewViewModel = viewModel<CommonWebViewViewModel>()

    // Null until onWebViewObtained fires; reloadWebView uses safe calls, so reload events arriving
    // earlier do nothing.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Keyed on Unit so one collector starts when the composable enters composition and runs until
    // it leaves, since collect does not return on its own.
    LaunchedEffect(key1 = Unit) {
        SecondaryEventHolder.eventFlow.collect {
            if (it.event == "crm_event_reload_invoice_record") {
                // The Boolean passed to this callback picks full reload or in-page message in
                // reloadWebView, and the call moves to the UI thread because WebView methods must
                // run there.
                webViewViewModel.checkSessionValid {
                    fragment.requireActivity().runOnUiThread {
                        reloadWebView(it, webView)
                    }
                }
            }
        }
    }

    // confirmValueChange gets SheetStateNeverChange, which answers false for every proposed sheet
    // value.
    Scaffold(content = {
        CommonModalBottomSheetLayout(
            sheetContent = { state, scope ->

                WebViewSheet(fragment.requireActivity(), fragment, webViewFileChooser, state, scope)

            },
            confirmValueChange = SheetStateNeverChange,
            content = { state, scope ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = it.calculateTopPadding())
                        .background(Color.White),
                    contentAlignment = Alignment.TopStart
                ) {

                    // The file chooser gets a lambda that launches expandSheet in the sheet's
                    // scope, so it can open the bottom sheet when it needs choices.
                    CommonWebView(
                        modifier = Modifier.fillMaxSize(),
                        activity = fragment.requireActivity(),
                        url = webUrl,
                        onShowFileChooser = { webView, filePathCallback, fileChooserParams ->
                            webViewFileChooser.showFileChooser(fragment.requireActivity(),
                                fragment,
                                { scope.launch { state.expandSheet() } },
                                filePathCallback,
                                fileChooserParams)
                        },
                        onReceivedJsEvent = { jsEvent, handleFinished ->
                            LogUtils.d("onReceivedJsEvent === %s", jsEvent.toString())

                            var handled = true
                            when (jsEvent.method) {
                                "chooseImage" -> {
                                    // sourceType "camera" picks camera, with capture "user"
                                    // choosing the front camera; "album" picks file; anything
                                    // else, including a missing key, picks file_camera.
                                    val sourceType =
                                        jsEvent.params["sourceType"]
                                    val capture = jsEvent.params["capture"]

                                    if (sourceType == "camera") {
                                        webViewFileChooser.setCaptureType("camera")
                                        webViewFileChooser.setUseFrontCamera(capture == "user",)
                                    } else if (sourceType == "album") {
                                        webViewFileChooser.setCaptureType("file")
                                    } else {
                                        webViewFileChooser.setCaptureType("file_camera")
                                    }
                                    // only configures the chooser; the event is reported as not handled
                                    handled = false
                                }

                                "saveImage" -> {
                                    // A missing or non-String image becomes "", which still goes
                                    // to saveImage but reports is_success false.
                                    val image = jsEvent.params["image"] as? String ?: ""
                                    imageViewModel.saveImage(image)

                                    val saveImageResBody = packResponse()
                                    saveImageResBody.put("is_success", image.isNotBlank())
                                    handleFinished(saveImageResBody)
                                }

                                "getAppPermission" ->{
                                    val type = jsEvent.params["type"]

                                    if (type == "camera") {
                                        // The callback is kept in the chooser so the page gets its
                                        // answer later, after the permission result for request
                                        // code 2433 comes back.
                                        webViewFileChooser.setPermissionCallback(handleFinished)
                                        ActivityCompat.requestPermissions(fragment.requireActivity(), CameraPermissions.getPermissions() , 2433)
                                    } else {
                                        // Any type other than "camera" gets an empty packed
                                        // response at once.
                                        handleFinished(packResponse())
                                    }
                                }

                                "getUserInfo"-> {
                                    // The answer is sent whenever the view model invokes this
                                    // callback, not before this branch returns.
                                    webViewViewModel.getUserInfo { handleFinished(it) }
                                }

                                "openExternalLink" ->{
                                    // is_success below only reflects that url was non-blank, not
                                    // whether a link was opened.
                                    val url = jsEvent.params["url"] as? String ?: ""

                                    ToastUtils.openExternalLink(fragment.requireActivity(), url)
                                    val openExternalLinkResBody = packResponse()
                                    openExternalLinkResBody.put("is_success", url.isNotBlank())
                                    handleFinished(openExternalLinkResBody)

                                }

                                else -> handled = false
                            }
                            handled
                        },
                        onWebViewLifecycleCallback = { it ->
                            scale.value = it["scale"] as? Float ?: 1f
                        },
                        onWebViewObtained = {
                            webView.value = it
                        }

                    )
                }
            }


        )
    })

}

/**
 * Receives the result string of the evaluated script and ignores it.
 */
private fun onEvaluateResult(it: String) {

}

/**
 * true triggers a full WebView reload; false sends a "reload_invoice_record" message to the page's
 * __onNativeMessage function with the packed response's string form as its argument.
 */
private fun reloadWebView(
    it: Boolean,
    webView: MutableState<WebView?>
) {
    if (it) {
        webView.value?.reload()
    } else {
        val response = packResponse(
            data = mapOf(
                "msg_type" to "reload_invoice_record"
            )
        )
        webView.value?.evaluateJavascript(
            "__onNativeMessage($response)"
        ) {

            onEvaluateResult(it)
        }
    }
}
