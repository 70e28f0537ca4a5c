/*
 * Tracks GoFood store status for the Compose UI and lets the user open or close the store. The
 * status request result is cached as JSON in preferences on success and read back from there on
 * failure. The raw status string is mapped to a ShopStatus plus a reason text and written into a
 * state map keyed by merchant id, so observers recompose. Store actions show a success toast, and
 * a permission failure raises loginRequired.
 */
package com.fensaren.module_delivery.stores_status.view_model

import platform.PlatformAccountRules
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.exception.DeliveryNoPermissionException
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import app.date.RequestUtils
import app.event.holder.DualEventFlowHolder
import kotlinx.coroutines.launch
import app.common.util.StringResUtils
import app.common.util.ToastHelper

/**
 * Both repositories are injected; all network work runs in viewModelScope, so pending requests are
 * cancelled when the ViewModel is cleared.
 */
class GoFoodStatusViewModel(
    private val deliveryRepository: DeliveryRepository,
    private val goFoodRepository: GoFoodRepository
) : ViewModel() {

    /**
     * GoFood store status per merchant
     */
    val shopStatusMap = mutableStateMapOf<String, ShopStatusUIModel>()

    val retryCount = mutableStateOf(0)

    val refreshIntervalSeconds = mutableStateOf(30)

    /**
     * Is login required?
     */
    val loginRequired = mutableStateOf(false)

    /**
     * Opens or closes the store.
     * @param isOpen
     * @param durationMinutes (Default: -1)
     */
    fun closeOrOpenShop(isOpen: Boolean, durationMinutes: Int = -1) {
        // Fire-and-forget: the caller gets no result, only the toast or the loginRequired state
        // change.
        viewModelScope.launch {
            val result = goFoodRepository.closeOrOpenShop(isOpen, durationMinutes)
            if (result.isSuccess) {
                ToastHelper.showSuccess()
            }
            // Only a DeliveryNoPermissionException is surfaced; other failures end silently.
            if (result.exceptionOrNull() is DeliveryNoPermissionException) {
                loginRequired.value = true
            }
        }
    }

    /**
     * Obtain the status of the store.
     */
    fun goFoodShopStatus(merchantId: String) {
        // Prompt for login when the GoFood account check fails; the status is still requested below.
        if (!PlatformAccountRules.isEnabled(Platform.gofood)) {
            // The login-tips event and the status request run in separate coroutines, so neither
            // waits for the other.
            viewModelScope.launch {
                DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_show_login_tips"))
            }
        }
        viewModelScope.launch {
            // The request takes no merchant id; whatever it returns is filed under the caller's
            // merchantId below.
            val result = goFoodRepository.openStatus()
            var goFoodOpenStatusModel: OpenStatusModel? = null
            if (result.isSuccess) {
                val model = result.getOrThrow()
                // Only successful responses are cached, so the fallback always holds the last good
                // status.
                AppCache.saveString(
                    Utils.getApp(),
                    "preferences_key_go_food_shop_status",
                    GsonUtils.toJson(model)
                )
                goFoodOpenStatusModel = model
            } else {
                // Fall back to the last cached status
                val cached = AppCache.getString(Utils.getApp(), "preferences_key_go_food_shop_status", "")
                try {
                    goFoodOpenStatusModel = GsonUtils.fromJson(cached, OpenStatusModel::class.java)
                } catch (e: Exception) {
                    // An unreadable cache leaves the status unknown
                }
            }

            // Null when the fetch failed with nothing readable cached or when open_status is
            // missing, which falls to the Unknown branch.
            val openStatusType = goFoodOpenStatusModel?.open_status?.status
            // Yields a (status, reason) pair; only the temporary pause carries a reason.
            val openStatus = when (openStatusType) {
                "OPEN" -> {
                    ShopStatus.Normal to ""
                }

                "CLOSED" -> {
                    ShopStatus.Closed to ""
                }

                "FORCE_CLOSED_TEMPORARILY" -> {
                    val pausedTill = StringResUtils.getStringResource(R.string.paused_till)
                    // For example, a next_open value becomes "<paused_till text>   <relative
                    // time>"; a missing next_open is passed as an empty string.
                    val openStatusNextOpenTime = RequestUtils.formatRelativeTime(
                        goFoodOpenStatusModel?.open_status?.next_open ?: ""
                    )
                    // A blank paused_till resource drops the whole reason, even when a next-open
                    // time exists.
                    ShopStatus.Paused to
                            if (pausedTill.isNotBlank()) "$pausedTill   $openStatusNextOpenTime" else ""
                }

                "FORCE_CLOSED" -> ShopStatus.Closed to ""
                else -> {
                    ShopStatus.Unknown to ""
                }
            }
            // Replaces any earlier entry for this merchant.
            shopStatusMap[merchantId] = ShopStatusUIModel(
                status = openStatus.first,
                reason = openStatus.second
            )
        }
    }
}
