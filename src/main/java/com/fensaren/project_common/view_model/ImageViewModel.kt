package com.fensaren.project_common.view_model

import com.blankj.utilcode.util.Utils
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ToastHelper
import app.log.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Saves a picture a web page hands over (saveImage) to the device's Pictures: a "data:" URL
 * (base64) or an http(s) address, which is downloaded. The cashier sees a success or failure toast.
 */
class ImageViewModel : ViewModel() {

    private val client by lazy { OkHttpClient() }

    fun saveImage(url: String) {
        if (url.isBlank()) return
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) {
                try {
                    val bytes = readImage(url) ?: return@withContext false
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@withContext false
                    writeToPictures(bitmap)
                } catch (e: Exception) {
                    LogUtils.writeLog("Exception", mapOf("func" to "saveImage", "errName" to e.javaClass.simpleName, "errMsg" to e.message))
                    false
                }
            }
            if (saved) ToastHelper.showSuccessRes() else ToastHelper.showFailureIcon()
        }
    }

    private fun readImage(url: String): ByteArray? {
        if (url.startsWith("data:")) {
            return Base64.decode(url.substringAfter(","), Base64.DEFAULT)
        }
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            return if (response.isSuccessful) response.body?.bytes() else null
        }
    }

    private fun writeToPictures(bitmap: Bitmap): Boolean {
        val resolver = Utils.getApp().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "image_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
    }
}
