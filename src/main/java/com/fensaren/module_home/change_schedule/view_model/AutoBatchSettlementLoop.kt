/*
 * Runs a loop in a coroutine, waking at each wall-clock minute boundary. When the formatted time
 * equals startTime, it loads unsettled transactions through ShiftViewModel, then either shows a
 * warning or starts batch settlement, and stores the settlement time. The caller shares three refs
 * with the loop: settled marks that the start log has been written, and the loop refreshes nowDate
 * and nowText after each sleep. Every sixty iterations it also emits an error event if settlement
 * has not run for over a day. The loop stops only when the scope is cancelled.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.hasSupportedAuthTransaction
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import app.datacache.DataCacheUtil
import app.log.LogUtils
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import com.fensaren.data.change_schedule.repository.writeLog

internal suspend fun CoroutineScope.autoBatchSettlementLoop(
    settled: Ref.BooleanRef,
    enabled: Boolean,
    startTime: String,
    model: ShiftViewModel,
    nowText: Ref.ObjectRef<String>,
    activity: Activity,
    nowDate: Ref.ObjectRef<Date>,
    format: SimpleDateFormat,
) {
    // One minute in milliseconds, 60,000, used to align each sleep to the next minute boundary.
    val min = 60 * 1000L
    var minute = 0
    while (this.isActive) {
        // The start entry is logged only while the shared ref is false, so reusing a ref that is
        // already true skips it.
        if (!settled.element) {
            LogUtils.writeLog(
                "AutoBatchSettlement",
                mapOf(
                    "data" to "start auto batch settlement scheduled task, enable: $enabled, startTime: $startTime",
                    "shopName" to ShopUtil.getShopName(model.shopRepository),
                    "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository),
                )
            )
            settled.element = true
        }
        val now = Calendar.getInstance()
        // Once an hour, report whether the scheduled task has run within the last day
        if (minute == 60) {
            // Falls back to settingTime before any run is recorded; the !! throws if both times
            // are null.
            val lastAutoSettlementTime = model.autoBatchSettlementState.value.lastAutoSettlementTime
                ?: model.autoBatchSettlementState.value.settingTime!!
            // minute / 60 is always 1 here, because this branch runs only when minute equals 60.
            LogUtils.writeLog(
                "AutoBatchSettlement",
                mapOf(
                    "data" to "check AutoBatchSettlementPeriodically by hour: ${minute / 60}",
                    "shopName" to ShopUtil.getShopName(model.shopRepository),
                    "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository),
                    "start time" to model.autoBatchSettlementState.value.time,
                    "setting time" to model.autoBatchSettlementState.value.settingTime,
                    "last autoSettlement time" to model.autoBatchSettlementState.value.lastAutoSettlementTime
                )
            )
            // The threshold is 86,400,000 ms. A last run 25 hours ago gives 90,000,000, which is
            // larger, so the error event is emitted and logged.
            if (now.timeInMillis - lastAutoSettlementTime.time > 24 * 60 * 60 * 1000) {
                ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_auto_batch_settlement_error"))
                LogUtils.writeLog(
                    "AutoBatchSettlement",
                    mapOf(
                        "data" to "auto batch settlement scheduled task did not run more than 24 hours, startTime: $startTime," +
                                " now: ${nowText.element}",
                        "shopName" to ShopUtil.getShopName(model.shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository)
                    )
                )
            }
            // The reset and the increment below leave minute at 1, so the next check comes 60
            // iterations later. The first check comes on the 61st iteration.
            minute = 0
        }
        minute++
        if (nowText.element == startTime) {
            // The match is an exact string comparison with whatever pattern format produces, so
            // startTime must use the same pattern.
            LogUtils.writeLog(
                "AutoBatchSettlement", mapOf(
                    "data" to "Auto batch settlement running......",
                    "shopName" to ShopUtil.getShopName(model.shopRepository),
                    "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository)
                )
            )
            // The branches below read unSettledTransactions and unSettledTransactionList, so both
            // load calls run before them.
            model.loadUnSettledTransactions()
            model.queryUnSettledTransactionListSync()

            // The branches are tested in order and only one runs; only the last one starts
            // settlement.
            if (model.unSettledTransactions.hasUnSupportAuthTransaction()) {
                ToastHelper.instance.showInfoRes(R.string.need_old_version_batch)
                LogUtils.writeLog(
                    "AutoBatchSettlement", mapOf(
                        "data" to "Auto batch settlement has auth transaction",
                        "shopName" to ShopUtil.getShopName(model.shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository)
                    ), printToCloud = true
                )
            } else if ((model.unSettledTransactionList.value?.paying_order_count ?: 0) > 0) {
                // A null transaction list counts as zero paying orders.
                ToastHelper.instance.showInfoRes(R.string.payment_terminal_batch_disabled_pending)
                LogUtils.writeLog(
                    "AutoBatchSettlement", mapOf(
                        "data" to "Auto batch settlement has pending transaction",
                        "shopName" to ShopUtil.getShopName(model.shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository)
                    ), printToCloud = true
                )
            } else if (model.unSettledTransactions.hasSupportedAuthTransaction()) {
                // This branch shows a text toast and does not settle.
                ToastHelper.instance.showInfoText("startAutoBatchSettlementPeriodically")
            } else {
                model.checkAndBatchSettlement(
                    activity, model.thirdPartyTerminals, auto = true
                )
            }
            // The time is recorded whichever branch ran, including the warning branches, so the
            // day-long check counts a skipped settlement as a run.
            model.autoBatchSettlementState.value.lastAutoSettlementTime = now.time
            val application = Utils.getApp()
            val key = "AutoBatchSettlementSettingForSale"
            val value = model.autoBatchSettlementState.value
            // A failure to serialize or store is logged only if the key is already among the cache
            // keys; otherwise it is ignored and the loop goes on.
            try {
                val json = GsonUtils.toJson(value)
                CacheStore.putString(application, key, json)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            }
            // The state is also passed to DataCacheUtil, whether or not the JSON save succeeded.
            DataCacheUtil.setAutoBatchSettlement(model.autoBatchSettlementState.value)

        }
        // At 37,500 ms into a minute the delay is 22,500 ms, so the loop wakes on the next
        // boundary.
        delay(min - System.currentTimeMillis() % min)
        // The refs are updated only after the sleep, so the first iteration uses the values the
        // caller passed in.
        nowDate.element = Date()
        nowText.element = format.format(nowDate.element)
    }
}
