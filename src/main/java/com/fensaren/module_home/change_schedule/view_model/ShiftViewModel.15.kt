package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.canBatch
import com.fensaren.module_common.ext.emitEvent
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.R
import app.common.ui.ToastManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {

    /**
     * Check and batch settlement
     * @param activity The activity
     * @param model The UI data model for terminal
     * @param isBatch Whether this is an automatic batch settlement
     */
    private fun checkAndBatchSettlement(
        activity: Activity,
        model: ThirdPartyTerminalItemModel,
        isBatch: Boolean
    ) = viewModelScope.launch {
        // The terminal address must be set first, because batchClose2 talks to the terminal at
        // model.ip and model.port.
        paxHelper().setAddress(model.ip, model.port)
        var paxInitResponse = paxHelper().batchClose2(activity)
        // A failed call or a null SN both become an empty string and take the failure path below.
        var sn = paxInitResponse.getOrNull()?.sn ?: ""
        if (sn.isBlank()) {
            // Manual mode reports the failure at once and does not retry.
            if (!isBatch) {
                LogUtils.log(
                    "PAX",
                    mapOf(
                        "data" to "\u83b7\u53d6deviceSN\u5931\u8d25",
                        "shopName" to ShopUtil.getShopName(shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                    ),
                    upload = true
                )
                reportBatchResult(false, 1, model)
                return@launch
            }
            // Automatic mode retries reading the device SN, six attempts in total
            var retry = 1
            while (retry < 6 && sn.isBlank()) {
                retry++
                delay(1000)
                paxInitResponse = paxHelper().batchClose2(activity)
                sn = paxInitResponse.getOrNull()?.sn ?: ""
            }
            if (sn.isBlank()) {
                reportBatchResult(true, 1, model)
                ToastManager.eventFlow().emitEvent(EventModel("main_event_auto_batch_settlement_error"))
                LogUtils.log(
                    "AutoBatchSettlement",
                    mapOf(
                        "data" to "\u83b7\u53d6deviceSN\u5931\u8d25",
                        "shopName" to ShopUtil.getShopName(shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                    ),
                    upload = true
                )
                return@launch
            }
        }
        // Settlement goes ahead only when this shop has no uncaptured bar tabs on this device SN.
        barTabRepository.hasUncapturedBarTabs(ShopUtil.getShopId(shopRepository), sn)
            .onSuccess { hasUncaptured ->
                if (!hasUncaptured) {
                    if (isBatch) {
                        // In automatic mode a terminal that fails canBatch() is skipped, and no
                        // result is reported.
                        if (model.canBatch()) {
                            batchSettlement(activity, paxHelper(), model, true)
                        }
                    } else {
                        batchSettlement(activity, paxHelper(), model, false)
                    }
                } else if (!isBatch) {
                    // Manual mode shows the error on the terminal's row instead of reporting it.
                    // If no row has this terminal_id, nothing is shown.
                    terminalList().firstOrNull { it.terminal_id == model.terminal_id }?.let {
                        it.batchResult.value = false
                        it.errorResult.value = StringUtils.getString(R.string.transaction_bartab_not_captured)
                    }
                } else {
                    // This branch runs only in automatic mode, so isBatch is true here.
                    reportBatchResult(isBatch, 2, model)
                    ToastManager.eventFlow().emitEvent(EventModel("main_event_auto_batch_settlement_error"))
                    LogUtils.log(
                        "AutoBatchSettlement",
                        mapOf(
                            "data" to "\u5b58\u5728\u672a\u5b8c\u7ed3\u7684\u9884\u6388\u6743\u8ba2\u5355",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            }
            .onFailure {
                // The toast shows in both modes, but only automatic mode reports the result and
                // logs it.
                ToastHelper.show(R.string.common_fail)
                if (isBatch) {
                    reportBatchResult(true, 3, model)
                    ToastManager.eventFlow().emitEvent(EventModel("main_event_auto_batch_settlement_error"))
                    LogUtils.log(
                        "AutoBatchSettlement",
                        mapOf(
                            "data" to "\u67e5\u8be2\u9884\u6388\u6743\u8ba2\u5355\u5931\u8d25",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            }
    }
}
