/*
 * Saves the auto batch settlement setting as a suspend call: it rebuilds the setting with the
 * current time, publishes it to the view model's state, persists it as JSON in the cache store and
 * through DataCacheUtil, logs the change with the shop's name and store code, then emits a config
 * event on the toast manager's event flow.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.datacache.DataCacheUtil
import app.log.LogUtils
import java.util.Calendar

class SaveAutoBatchSettlementSetting(
    private val setting: AutoBatchSettlementSettingModel,
    private val viewModel: ShiftViewModel
) {
    suspend operator fun invoke() {
        // The copy keeps enable and time and adds the current moment as its third field; the event
        // built at the end omits that field.
        val settingModel = AutoBatchSettlementSettingModel(setting.enable, setting.time, Calendar.getInstance().time)
        viewModel.autoBatchSettlementState.value = settingModel
        val application = Utils.getApp()
        val value = viewModel.autoBatchSettlementState.value
        val key = "AutoBatchSettlementSettingForSale"
        // A failed cache write is caught here, so the DataCacheUtil update, the log entry and the
        // event still happen.
        try {
            CacheStore.save(application, key, GsonUtils.toJson(value))
        } catch (e: Exception) {
            // Save failures are only reported for keys in the logged set
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent("Exception", mapOf("func" to "saveModel", "key" to key, "errName" to e.javaClass.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.getStackTraceString()))
            }
        }
        DataCacheUtil.setAutoBatchSettlement(settingModel)
        val shopName = ShopUtil.getShopName(viewModel.shopRepository)
        val shopStoreCode = ShopUtil.getShopStoreCode(viewModel.shopRepository)
        LogUtils.logEvent("AutoBatchSettlement", mapOf("data" to "set auto batch settlement setting, enable: ${settingModel.enable}, time: ${settingModel.time}", "shopName" to shopName, "shopStoreCode" to shopStoreCode))
        ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_auto_batch_settlement_config", AutoBatchSettlementSettingModel(viewModel.autoBatchSettlementState.value.enable, viewModel.autoBatchSettlementState.value.time)))
    }
}
