/*
 * Holds the editable state of one display setting for a Compose screen and writes it back as a
 * saved model. loadCds copies a CDSModel into observable fields and lists the secondary displays.
 * addCds checks the chosen display, writes the fields back into that same model and sends it to
 * the repository; on success it stores the model in CDSManager, emits an event and finishes the
 * activity. uploadImage checks that the uri gives a path, copies the content to a cache file,
 * uploads it and appends the returned URL to images or leftImages.
 */
package com.fensaren.orderpin.main.cds

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.hardware.display.DisplayManager
import android.net.Uri
import android.provider.MediaStore
import android.view.Display
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.repository.CDSRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.R
import cds.CDSManager
import app.common.ui.MainEventHolder
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CDSDetailViewModel(
    private val shopRepository: ShopRepository,
    private val cdsRepository: CDSRepository,
): ViewModel() {
    /**
     * A cdsId of 0 marks a new entry: addCds then rejects a display already in use and emits the
     * add event, while any other value emits the update event.
     */
    var cdsId by mutableStateOf(0)
    var cdsModel by mutableStateOf(CDSModel())

    var deviceName by mutableStateOf("")
    var connectMethod by mutableStateOf("")
    var port by mutableStateOf("")

    /**
     * These are State objects rather than delegated properties, so callers read and write them
     * through value.
     */
    val displayInfo = mutableStateOf(true)
    val displayMemberInfo = mutableStateOf(true)
    val cartTextDisplaySize = mutableStateOf("")
    val images = mutableStateListOf<String>()
    val leftImages = mutableStateListOf<String>()

    /**
     * Only secondary displays are listed, because loadCds skips the display at index 0.
     */
    val displays = mutableStateListOf<Display>()
    /**
     * A value of -1 means no display is chosen, and addCds returns without a message while the
     * index is outside displays.
     */
    var selectedIndex by mutableStateOf(-1)
    var isUploading by mutableStateOf(false)
    /**
     * The upload coroutine reads this field rather than its argument, so a second call before the
     * first upload finishes also changes where the first URL goes.
     */
    var leftImageMode = false
        private set
    var isSaving by mutableStateOf(false)
    val imageUri = MutableLiveData<Uri>()

    fun clearState() {
    }

    /**
     * Expects one call per ViewModel, because images, leftImages and displays are appended to
     * rather than replaced.
     */
    fun loadCds(id: Int, cds: CDSModel) {
        cdsId = id
        cdsModel = cds
        deviceName = cds.deviceName
        connectMethod = cds.connectMethod
        port = cds.port

        displayInfo.value = cds.displayInfo
        displayMemberInfo.value = cds.displayMemberInfo
        cartTextDisplaySize.value = cds.cartTextDisplaySize
        images.addAll(cds.images)
        leftImages.addAll(cds.leftImages)
        val displayManager = Utils.getApp().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // For example, with three displays the loop adds those at indexes 1 and 2, giving two
        // entries; with a single display the list stays empty and selectedIndex stays -1.
        if(displayManager.displays.size >= 2) {
            for(i in 1 until displayManager.displays.size) {
                val display = displayManager.displays[i]
                displays.add(display)
            }
        }

        // There is no break, so the last matching display wins; if none matches, selectedIndex
        // keeps its previous value.
        for(i in displays.indices) {
            if(displays[i].displayId == cds.displayId) {
                selectedIndex = i
            }
        }
    }

    fun addCds(activity: Activity) {
        viewModelScope.launch {
            // An empty deviceName makes the call do nothing and show no message.
            if(deviceName.isNotEmpty()) {
                if(selectedIndex < 0 || selectedIndex >= displays.size) {
                    return@launch
                }

                // Holds the index in CDSManager.cdsList of an entry that already uses the chosen
                // display, or -1 if there is none.
                var sameDevice = -1
                for(j in CDSManager.cdsList.indices) {
                    if(displays[selectedIndex].displayId == CDSManager.cdsList[j].displayId) {
                        sameDevice = j
                        break
                    }
                }

                // An edit may keep its own display, so the duplicate check only blocks additions.
                if(cdsId == 0 && sameDevice >= 0) {
                    ToastHelper.showErrorRes(R.string.cds_repeat_device)
                    return@launch
                }

                // The model is changed before the request, so after a failed request it already
                // holds the new values; deviceName is taken from the display, not from the edited
                // field.
                cdsModel.displayId = displays[selectedIndex].displayId
                cdsModel.deviceName = displays[selectedIndex].name
                cdsModel.displayInfo = displayInfo.value
                cdsModel.displayMemberInfo = displayMemberInfo.value
                cdsModel.cartTextDisplaySize = cartTextDisplaySize.value
                cdsModel.images.clear()
                cdsModel.images.addAll(images)
                cdsModel.leftImages.clear()
                cdsModel.leftImages.addAll(leftImages)
                cdsModel.avaliable = displays[selectedIndex].isValid
                // Only a successful request saves locally, emits the event and closes the screen;
                // a failure shows a network error and leaves the screen open.
                val result = cdsRepository.updateCDSSetting(ShopUtil.getShopId2(shopRepository), cdsModel)
                if(result.isSuccess) {
                    CDSManager.saveCds(cdsModel)
                    if(cdsId == 0) {
                        MainEventHolder.eventFlow.emitWithDebugLog(EventModel("cds_event_add"))
                    } else {
                        MainEventHolder.eventFlow.emitWithDebugLog(EventModel("cds_event_update"))
                    }

                    activity.finish()
                } else {
                    ToastHelper.showNetworkError()
                }
            }
        }
    }

    fun deleteCds(activity: Activity) {
        viewModelScope.launch {
            // Deletion only touches CDSManager and the event flow; no repository call is made.
            CDSManager.removeCds(cdsModel)

            MainEventHolder.eventFlow.emitWithDebugLog(EventModel("cds_event_delete"))
            activity.finish()
        }
    }

    fun setImageUri(uri: Uri?) {
        imageUri.value = uri
    }

    /**
     * A file uri returns its raw path, and a content uri is rebuilt from its _ID under the
     * external images collection. For example, a row with _ID 42 gives EXTERNAL_CONTENT_URI with
     * /42 appended. Any other scheme gives null.
     */
    fun getPathFromUri(uri: Uri, contentResolver: ContentResolver): String? {
        return when (uri.scheme) {
            "file" -> uri.path
            "content" -> {
                // A failed query yields no path; errors while reading the cursor propagate
                val cursor: Cursor? = try {
                    contentResolver.query(uri, arrayOf(MediaStore.Images.Media._ID), null, null, null)
                } catch (e: Exception) {
                    null
                }
                cursor?.use {
                    if (it.moveToFirst()) {
                        val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val id = it.getLong(idColumn)
                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                        contentUri.toString()
                    } else {
                        null
                    }
                }
            }
            else -> null
        }
    }

    fun uploadImage(uri: Uri?, context: Context, leftImageMode: Boolean) {
        this.leftImageMode = leftImageMode
        viewModelScope.launch(Dispatchers.IO) {
            if(uri != null) {
                // The path only decides whether to upload, since the copy reads from the original
                // uri; a null or empty path ends the call silently.
                val path = runCatching { getPathFromUri(uri, context.contentResolver) }.getOrNull() ?: return@launch
                if(path.isNotEmpty()) {
                    val file = copyImageToCache(uri, context) ?: return@launch
                    val result = cdsRepository.uploadImage(file)
                    // The temporary file is deleted whether the upload succeeds or fails.
                    file.delete()
                    if(result.isSuccess) {
                        val url = result.getOrThrow()
                        if(this@CDSDetailViewModel.leftImageMode) {
                            leftImages.add(url)
                        } else {
                            images.add(url)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no stream opens or any step throws. Each call creates a new uniquely named
     * file in cacheDir with a .jpg suffix, whatever the real format.
     */
    fun copyImageToCache(uri: Uri, context: Context): File? {
        return try {
            // 获取输入流
            val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return null
            
            // 创建目标文件
            val destinationFile = File.createTempFile("uploaded_image", ".jpg", context.cacheDir)
            
            // 复制文件内容
            inputStream.use { input ->
                FileOutputStream(destinationFile).use { output ->
                    input.copyTo(output)
                }
            }
            
            destinationFile  // 返回创建的文件
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
