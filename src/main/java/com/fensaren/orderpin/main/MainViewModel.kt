package com.fensaren.orderpin.main

import analytics.AnalyticsTracker
import android.net.ConnectivityManager
import android.net.Network
import app.event.EventBusHolder
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.AppState
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.R
import com.fensaren.orderpin.print.PrinterListManager
import com.fensaren.project_common.net.NetEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import event.AppEvents
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import app.log.LogUtils
import login.nav.LoginNavigator
import session.SessionManager
import app.shift.ShopSettingsStore
import app.common.util.ShopUtil
import app.common.util.ToastHelper

@HiltViewModel
class MainViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val crmRepository: CRMRepository
) : BaseViewModel() {

    /**
     * Matches on the enum constant's name string, so the platform value must be spelled exactly
     * the same.
     */
    private val isVeltaLia: (SupportPlatform) -> Boolean = { it.platform == Platform.veltalia.name }

    private val isShopeeFood: (SupportPlatform) -> Boolean = { it.platform == Platform.shopeefood.name }

    private val isGoFood: (SupportPlatform) -> Boolean = { it.platform == Platform.gofood.name }

    /**
     * Lazy, so one callback object is reused; each onAvailable starts its own coroutine.
     */
    private val networkChangeListener by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                launch {
                    handleNetworkAvailable()
                }
            }
        }
    }

    fun init() {
        launch {
            ShopUtil.getDeliveryPlatformList(shopRepository)
        }
    }

    /**
     * Reloads the printer list whenever the app comes to the foreground.
     */
    private fun appStateEvent(appState: Flow<AppState?>) {
        launch {
            appState.collect { state ->
                if (state == AppState.Foreground) {
                    val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
                    PrinterListManager.getInstance().updatePrinters(printers)
                }
            }
        }
    }

    private fun collectSettingEvent(events: Flow<EventModel?>) {
        launch {
            events.collect { model ->
                if (model != null) {
                    // Null events and any other event name are ignored.
                    when (model.event) {
                        "shop_setting", "payment_setting" -> refreshShopSetting()
                    }
                }
            }
        }
    }

    private fun collectTokenStatusEvent(events: Flow<NetEvent>) {
        launch {
            events.collect { event ->
                when (event.status) {
                    "token_invalid" -> {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "func" to "collectTokenStatusEvent",
                                "msg" to "token_status_invalid",
                                "pinLoginEnable" to ShopSettingsStore.pinLoginEnable.value
                            )
                        )
                        // Without PIN login the session simply ends; otherwise the screen gets locked
                        if (!ShopSettingsStore.pinLoginEnable.value) {
                            SessionManager.logout()
                            // Only this event's handling ends; collection continues for later
                            // token events.
                            return@collect
                        }
                        lockScreen()
                        // The toast appears only if the lock screen is not already on display
                        // after locking.
                        if (!ShopSettingsStore.isLockScreenShowing()) {
                            ToastHelper.showInfoRes(R.string.login_status_has_expired_lock_screen)
                        }
                        AnalyticsTracker.clear()
                        LoginNavigator.navigate("home")
                        EventBusHolder.lockScreen()
                    }
                    "token_valid" -> {
                        refreshShopInfo()
                        startSyncTasks()
                        refreshOrderCounts()
                    }
                }
            }
        }
    }

    /**
     * Periodically asks for a dish list refresh; the interval is never shorter than one minute.
     */
    fun startUpdateDishesJob(intervalMillis: Long) {
        var interval = intervalMillis
        launch {
            while (isActive) {
                // Passing less than 60000 ms, e.g. 30000, still waits 60000 ms; the wait comes
                // before each refresh, so the first one fires only after a full interval.
                interval = interval.coerceAtLeast(60000L)
                delay(interval)
                AppEvents.refreshEvent().value = "dish_list_auto_update"
            }
        }
    }

    /**
     * Uploads print records every 30 minutes.
     */
    fun startUploadPrint() {
        launch {
            while (isActive) {
                uploadPrintRecords()
                // Upload runs once right away, then every 1800000 ms (30 minutes); the loop ends
                // when the scope is cancelled.
                delay(1800000L)
            }
        }
    }

    /**
     * Loads the details of every gift card used to pay the given order.
     */
    fun updateGiftCardDetails(orderDetail: OrderDetailV4) {
        launch {
            // A missing bill list or transaction list counts as empty; distinct stops the same
            // card from being fetched twice.
            val paymentNos = orderDetail.bill_list
                ?.flatMap { it.transaction_list ?: emptyList() }
                ?.filter { it.pay_channel == "gift_card" }
                ?.mapNotNull { it.payment_no }
                ?.distinct()
                ?: emptyList()
            // Clears any previous order's cards, so an order without gift card payments shows
            // none.
            if (paymentNos.isEmpty()) {
                uiState.giftCardDetails.value = emptyList()
                return@launch
            }
            val details = ArrayList<GiftCardDetailModel>()
            for (paymentNo in paymentNos) {
                // Requests run one after another; failed or null results are skipped, so the list
                // can be shorter than paymentNos.
                crmRepository.getGiftCardDetail(ShopUtil.getShopId(shopRepository), paymentNo)
                    .onSuccess { model ->
                        if (model != null) {
                            details.add(model)
                        }
                    }
            }
            // The result is published once, after every request has finished, not card by card.
            uiState.giftCardDetails.value = details
        }
    }
}
