package imagepicker

import android.Manifest

/** The web pages' image picker is the web view file chooser. */
typealias ImagePickerHelper = webview.core.WebViewFileChooser

/** The permissions taking a photo needs. */
fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)
