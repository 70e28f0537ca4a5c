package webview.core

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.webbridge.packResponse
import java.io.File
import java.io.FileOutputStream

/**
 * Answers a web page's file input (WebChromeClient.onShowFileChooser) and its camera-permission
 * question. What a file input opens is set by the page's last chooseImage call: "camera" takes a
 * photo at once, "file" (album) opens the picture picker, anything else ("file_camera") shows the
 * option sheet (take a photo / gallery picture / existing file). The chosen files come back through
 * the host's onActivityResult; a request left open is answered empty when the next one starts.
 */
class WebViewFileChooser {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var permissionCallback: ((Any) -> Unit)? = null
    private var captureType = TYPE_FILE_CAMERA
    private var useFrontCamera = false
    private var acceptTypes: Array<String> = emptyArray()
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    /** "camera", "file" or "file_camera", for the next file input. */
    fun setCaptureType(type: String) {
        captureType = type
    }

    /** Same as [setCaptureType] (the JS bridge's sourceType). */
    fun setSourceType(type: String) = setCaptureType(type)

    fun setUseFrontCamera(front: Boolean) {
        useFrontCamera = front
    }

    /** Keeps [callback] to answer the page's camera-permission question ([onRequestPermissionsResult]). */
    fun setPermissionCallback(callback: (Any) -> Unit) {
        permissionCallback = callback
    }

    /**
     * Starts answering a file input. [showOptions] opens the option sheet when the page did not
     * ask for the camera or the album. Returns true: the callback will be answered.
     */
    fun showFileChooser(
        activity: Activity,
        fragment: Fragment?,
        showOptions: () -> Unit,
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?,
    ): Boolean {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        this.activity = activity
        this.fragment = fragment
        acceptTypes = params?.acceptTypes?.filter { it.isNotBlank() }?.toTypedArray() ?: emptyArray()
        val type = captureType
        // The page's choice holds for one file input only.
        captureType = TYPE_FILE_CAMERA
        when (type) {
            TYPE_CAMERA -> takePhoto(useFrontCamera)
            TYPE_FILE -> chooseGalleryPicture(activity, fragment)
            else -> showOptions()
        }
        return true
    }

    /** Takes a photo with the camera app ([front]: ask for the front camera). */
    fun takePhoto(front: Boolean) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (front) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
        }
        start(activity, fragment, intent, REQUEST_TAKE_PHOTO)
    }

    /** Picks any file (of the types the page accepts). */
    fun chooseExistingFile(activity: Activity, fragment: Fragment?) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = acceptTypes.singleOrNull() ?: "*/*"
        if (acceptTypes.size > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
        start(activity, fragment, intent, REQUEST_CHOOSE_FILE)
    }

    /** Picks a picture from the gallery. */
    fun chooseGalleryPicture(activity: Activity, fragment: Fragment?) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        start(activity, fragment, intent, REQUEST_CHOOSE_FILE)
    }

    /** Answers the open file input with nothing (the option sheet was closed). */
    fun cancel() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    /** Hands a chooser result to the page; false when [requestCode] is not one of the chooser's. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_CHOOSE_FILE) return false
        val callback = filePathCallback ?: return true
        filePathCallback = null
        if (resultCode != Activity.RESULT_OK) {
            callback.onReceiveValue(null)
            return true
        }
        val uris = if (requestCode == REQUEST_TAKE_PHOTO) {
            listOfNotNull(data?.data ?: savePhoto(data))
        } else {
            val clip = data?.clipData
            if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
        }
        callback.onReceiveValue(if (uris.isEmpty()) null else uris.toTypedArray())
        return true
    }

    /** Answers the page's camera-permission question: code 0 when granted, 10001 when not. */
    fun onRequestPermissionsResult(activity: Activity, fragment: Fragment?, requestCode: Int) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) return
        val callback = permissionCallback ?: return
        permissionCallback = null
        val granted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        callback(packResponse(if (granted) 0 else 10001))
    }

    /** The camera app's picture (returned in the result without an output file), saved to the cache. */
    private fun savePhoto(data: Intent?): Uri? {
        @Suppress("DEPRECATION")
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return null
        val dir = activity?.cacheDir ?: return null
        val file = File(dir, "web_photo_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Suppress("DEPRECATION")
    private fun start(activity: Activity?, fragment: Fragment?, intent: Intent, requestCode: Int) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                activity?.startActivityForResult(intent, requestCode) ?: cancel()
            }
        } catch (e: android.content.ActivityNotFoundException) {
            cancel()
        }
    }

    companion object {
        const val TYPE_CAMERA = "camera"
        const val TYPE_FILE = "file"
        const val TYPE_FILE_CAMERA = "file_camera"

        /** Request code of the camera permission the page asks for (getAppPermission "camera"). */
        const val REQUEST_CAMERA_PERMISSION = 2433
        private const val REQUEST_TAKE_PHOTO = 2431
        private const val REQUEST_CHOOSE_FILE = 2432
    }
}
