package filechooser

import imagepicker.cameraPermissions

/** The web pages' file chooser (webview.core), under the name the invoice record page imports. */
typealias WebViewFileChooser = webview.core.WebViewFileChooser

/** The permissions a web page's "take a photo" needs. */
object CameraPermissions {
    fun getPermissions(): Array<String> = cameraPermissions()
}
