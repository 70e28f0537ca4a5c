/*
 * Drives a store-status screen for the Shopee Food platform: two actions change the store's pause
 * window, and a loader turns the platform's opening status into a per-merchant UI model. Each
 * public method starts its own coroutine in viewModelScope, so calls return at once and results
 * arrive later. The pause actions run beforeUpdateOrder first and show a toast only on success.
 * The loader writes into shopStatuses, which the UI reads, and keeps a cached copy of the last
 * opening status so a failed request can still show the last known state.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.AccountManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.shopee_food.platform.model.OpeningStatus
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import order.beforeUpdateOrder
import app.common.util.StringResUtils
import app.common.util.TimeFormatter
import app.common.util.ToastHelper
import app.event.holder.DualEventFlowHolder
import kotlinx.coroutines.launch

class ShopeeStatusViewModel constructor(
    private val shopeeFoodRepository: ShopeeFoodRepository,
    private val deliveryRepository: DeliveryRepository
) : ViewModel() {
    /**
     * Keyed by merchant id. Because this is a Compose snapshot map, each write from
     * loadShopeeFoodShopStatus makes readers recompose. Entries are replaced per merchant and
     * never removed here.
     */
    val shopStatuses = mutableStateMapOf<String, ShopStatusUIModel>()

    /**
     * 设置暂停预定时间段
     */
    fun setShopNormalToPause(startTime: Long, endTime: Long) {
        viewModelScope.launch {
            // A true result from beforeUpdateOrder stops the update before any request is sent.
            if(beforeUpdateOrder("shopeefood")) return@launch
            val response =
                requestShopee(forceUIThread = true) {
                    shopeeFoodRepository.updatePauseWindow(startTime, endTime)
                }

            // A failed response shows no toast, and nothing else is done with it.
            if (response.success()) {
                ToastHelper.instance.showSuccessToast()
            }
        }
    }


    /**
     * 移除暂停预定
     */
    fun setShopPauseToNormal() {
        viewModelScope.launch {
            if(beforeUpdateOrder("shopeefood")) return@launch
            val response =
                requestShopee(forceUIThread = true) {
                    shopeeFoodRepository.submitBlankRequest()
                }

            if (response.success()) {
                ToastHelper.instance.showSuccessToast()
            }
        }
    }


    fun loadShopeeFoodShopStatus(merchantId: String) {
        // Not being logged in only emits the login-tips event; the status request below still
        // runs.
        if (!AccountManager.isLoggedIn()) {
            viewModelScope.launch {
                DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_show_login_tips"))
            }
        }

        viewModelScope.launch {
            val result = requestShopee(forceUIThread = false) {
                shopeeFoodRepository.getPlatformInfo()
            }
            val context = Utils.getApp()
            // On failure fall back to the last cached opening status, otherwise cache the fresh one
            val status = if(!result.success()){
                val cached = AppCache.getString(context, "preferences_key_shopee_shop_status", "")
                // An empty or malformed cached string makes parsing fail or give null, and both
                // cases end as null, which maps to ShopStatus.Unknown.
                try{ GsonUtils.fromJson(cached, OpeningStatus::class.java) }catch (e: Exception){ null }
            }else{
                AppCache.saveString(context, "preferences_key_shopee_shop_status", GsonUtils.toJson(result.data?.opening_status))
                result.data?.opening_status
            }
            var shopStatus = ShopStatus.Unknown
            var subTitle = ""
            var data = ""
            // display_opening_status: 1 = closed, 2 = normal, 3 = paused
            when(status?.display_opening_status){
                2 ->{
                    shopStatus = ShopStatus.Normal
                }
                1 ->{
                    shopStatus = ShopStatus.Closed
                    subTitle = StringResUtils.getStringResource(R.string.closed_till)
                    // The closed branch formats a relative number of seconds until reopening,
                    // while the paused branch formats an absolute pause end time.
                    data = TimeFormatter.formatRelativeSeconds(status.next_opening_time.start_relative_sec)
                }
                3 ->{
                    shopStatus = ShopStatus.Paused
                    subTitle =  StringResUtils.getStringResource(R.string.paused_till)
                    data = TimeFormatter.formatEndTime(status.pause_time.pause_end_time)
                }
                else -> {}
            }
            // Only the closed and paused branches set a subtitle, so normal and unknown get an
            // empty description. Otherwise the subtitle and time are joined by three spaces, e.g.
            // subtitle S and time T give "S   T".
            data = if(subTitle.isNotBlank()) "$subTitle   $data" else ""
            shopStatuses[merchantId] = ShopStatusUIModel(shopStatus, desc = data)
        }
    }

}
