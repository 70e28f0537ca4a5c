/*
 * Holds scan-page state: the scan source, pre-checkout record id, zoom values and active camera,
 * kept as Compose or flow state so the UI recomposes. initData fills these and restores the saved
 * camera, toggleCamera flips the camera and saves the choice, and scanResultHandle emits a success
 * event and finishes the activity.
 */
package com.fensaren.module_checkout.ghl_pay.scan

import androidx.camera.core.CameraSelector
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ScanViewModel : ViewModel() {
    /**
     * 扫码页面来源
     */
    val scanType = mutableStateOf("")

    /**
     * 预结账记录 id
     */
    val preCheckoutRecordId = mutableStateOf("")

    /**
     * 扫码结果事件
     */
    val eventFlow = MutableStateFlow<EventModel?>(null)

    val linearZoom = mutableStateOf(0f)
    val zoomRatio = mutableStateOf(0f)
    /**
     * Delegated Compose state, so composables that read it recompose when the camera changes.
     */
    var cameraSelector: CameraSelector by mutableStateOf(CameraSelector.DEFAULT_BACK_CAMERA)

    /**
     * 初始化数据
     */
    fun initData(scanType: String, preCheckoutRecordId: String) {
        this.scanType.value = scanType
        this.preCheckoutRecordId.value = preCheckoutRecordId

        // 读取缓存中的摄像头选择
        viewModelScope.launch {
            // Defaults to true, so the back camera is used when nothing has been saved yet.
            cameraSelector = if (AppCache.getBool(Utils.getApp(), "preference_key_camera_selector_back", true)) {
                CameraSelector.DEFAULT_BACK_CAMERA
            } else {
                CameraSelector.DEFAULT_FRONT_CAMERA
            }
        }

    }

    /**
     * 处理扫码拿到的数据
     */
    fun scanResultHandle(result: String, activity: BaseActivity) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher immediately, so this value is set before
            // finish below.
            eventFlow.value = EventModel("event_scan_success", result)
        }
        activity.finish()

    }

    /**
     * 切换摄像头
     */
    fun toggleCamera() {
        viewModelScope.launch {
            // Any selector other than the default back one switches to back.
            cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }

            // 缓存摄像头选择，下次进入扫码页面时使用
            AppCache.saveBool(
                Utils.getApp(),
                "preference_key_camera_selector_back",
                cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA
            )
        }
    }

}
