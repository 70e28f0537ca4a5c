/*
 * Holds per-merchant shop status for a Compose UI and sends pause and resume requests for the
 * shop. veltaLiaShopStatus fetches the open status, caches a successful result as JSON in
 * AppCache, falls back to that cache when the fetch fails, and stores the mapped ShopStatusUIModel
 * in shopStatuses under the merchant id. The pause and resume methods first call
 * beforeUpdateOrder, and they show a success toast only when the request succeeds.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.date.RequestUtils
import app.event.holder.DualEventFlowHolder
import account.GrabFoodAccountState
import order.beforeUpdateOrder
import kotlinx.coroutines.launch

class VeltaLiaStatusViewModel(
    private val veltaLiaRepository: VeltaLiaRepository,
    private val deliveryRepository: DeliveryRepository
) : ViewModel() {
    var pauseEnd by mutableStateOf("")
    var paused by mutableStateOf(false)
    // State for shop statuses
    val shopStatuses = mutableStateMapOf<String, ShopStatusUIModel>()
    var currentMerchantId = ""

    /**
     * The login tip is emitted in its own coroutine and does not stop the status request, so a
     * status is still loaded from the network or the cache.
     */
    fun veltaLiaShopStatus(merchantId: String) {
        if (GrabFoodAccountState.isLoginExpired()) {
            viewModelScope.launch {
                DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_show_login_tips"))
            }
        }
        viewModelScope.launch {
            // Fresh status is cached; on failure the last cached status is used
            val shopStatusModel: ShopStatusModel? = veltaLiaRepository.getShopOpenStatus().apply {
                if (isDataSuccess()) {
                    AppCache.saveString(Utils.getApp(), "preferences_key_grab_food_shop_status", GsonUtils.toJson(data!!))
                }
            }.let { httpResult ->
                if (httpResult.isDataSuccess()) {
                    httpResult.data
                } else {
                    // Any parse exception yields null, which leaves the status Unknown with empty
                    // text.
                    val cachedResult = AppCache.getString(Utils.getApp(), "preferences_key_grab_food_shop_status", "")
                    try {
                        GsonUtils.fromJson(cachedResult, ShopStatusModel::class.java)
                    } catch (_: Exception) {
                        null
                    }
                }
            }
            var status = ShopStatus.Unknown
            var detail = ""
            var time = ""
            // An open shop wins. Otherwise the elvis branch runs only when pauseEndingTime is
            // null, because let returns Unit. For example, if isOpen is false and both times are
            // set, the status is Paused with the pause time.
            if (shopStatusModel?.isOpen == true) {
                status = ShopStatus.Normal
            } else {
                shopStatusModel?.meta?.pauseEndingTime?.let {
                    status = ShopStatus.Paused
                    time = it
                    detail = StringResUtils.getStringResource(R.string.paused_till)
                } ?: shopStatusModel?.meta?.reopeningTime?.let{
                    status = ShopStatus.Closed
                    time = it
                    detail = StringResUtils.getStringResource(R.string.closed_till)
                }
            }
            val shopStatusUIModel = ShopStatusUIModel(
                status = status,
                statusText = if (detail.isNotBlank()) detail + "   " + RequestUtils.formatRelativeTime(time) else ""
            )
            // Keying by merchant id keeps each shop's status separate, and the snapshot map write
            // lets readers of that key recompose.
            shopStatuses[merchantId] = shopStatusUIModel
        }
    }

    fun setShopNormalToPause(tempPauseEnd: String) {
        viewModelScope.launch {
            // When this check returns true, the request is skipped and no toast is shown.
            if (beforeUpdateOrder("veltalia")) {
                return@launch
            }
            val httpResult = veltaLiaRepository.setShopNormalToPause(tempPauseEnd)
            if (httpResult.isSuccess()) {
                ToastHelper.showSuccess()
            }
        }
    }

    fun setShopPauseToNormal() {
        viewModelScope.launch {
            if (beforeUpdateOrder("veltalia")) {
                return@launch
            }
            val httpResult = veltaLiaRepository.setShopPauseToNormal()
            // This repository call returns a plain Boolean rather than a result object.
            if (httpResult) {
                ToastHelper.showSuccess()
            }
        }
    }
}
