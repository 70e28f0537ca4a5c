/*
 * Holds the scan screen's observable channel data and turns a decoded scan result into an app-wide
 * success event before closing the activity.
 */
package com.fensaren.module_checkout.online_pay.scan

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import event.AppEventBus
import kotlinx.coroutines.launch

class ScanViewModel : ViewModel() {
    val channelName = mutableStateOf("")
    val payablePrice = mutableStateOf(0L)
    val channelLogoUrl = mutableStateOf("")

    val offsetX = mutableStateOf(0f)
    val offsetY = mutableStateOf(0f)

    fun setChannelInfo(channelName: String, payablePrice: Long, channelLogoUrl: String) {
        this.channelName.value = channelName
        this.payablePrice.value = payablePrice
        this.channelLogoUrl.value = channelLogoUrl
    }

    /**
     * The event post is launched rather than awaited, so finish() runs right after it starts; the
     * result travels as the payload of an event_scan_success event.
     */
    fun scanResultHandle(result: String, activity: BaseActivity) {
        viewModelScope.launch {
            AppEventBus.getInstance().post(EventModel("event_scan_success", result))
        }

        activity.finish()
    }
}
