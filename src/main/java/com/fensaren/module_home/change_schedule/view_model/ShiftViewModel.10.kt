package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.datacache.DataCacheUtil
import app.log.LogUtils
import app.pax.pay.PaxSiPayManager
import app.util.LanguageUtil
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.model.UpgradePopupModel
import dagger.hilt.android.lifecycle.HiltViewModel
import event.history.HistoryEventBus
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ShiftViewModel @Inject constructor(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val changeScheduleRepository: ChangeScheduleRepository,
    val orderRepository: OrderRepository,
    val checkoutRepository: CheckoutRepository,
    val barTabRepository: BarTabRepository,
) : ViewModel(), DefaultLifecycleObserver {

    var upgradePopup: UpgradePopupModel? = null

    var hasLoadedShift = false

    // 班次开始dialog可见性
    var isDialogVisible = mutableStateOf(false)

    // 班次结束dialog可见性
    val isDialogVisible2 = mutableStateOf(false)

    // 班次开始成功对话框可见性
    val clockInSuccess = mutableStateOf(false)

    // 班次结束dialog状态数据
    val shiftSettlement = mutableStateOf(ShiftSettlementModel())

    // 自动批次结算设置
    val autoBatchSettlementState = mutableStateOf(AutoBatchSettlementSettingModel())


    private var cachedTags: List<String> = listOf()

    val uploadRecords = mutableStateListOf<UploadBusinessDataRecordModel>()

    // PAX terminal manager, created on first use
    private val paxSiPayManagerLazy: Lazy<PaxSiPayManager> = lazy { PaxSiPayManager() }

    val uploadSetting = mutableStateOf<UploadBusinessDataSettingModel?>(null)

    val countState = mutableStateOf<Int>(0)
    val retryCount = mutableStateOf<Int>(0)

    var isCashDrawerOpen by mutableStateOf(false)

    val calculatorOutput = mutableStateOf(CalculatorOutputModel())

    /**
     * The titles are resolved once at construction, so they keep the language active at that
     * moment.
     */
    val tabTitles = listOf(
        StringUtils.getString(R.string.common_cash),
        StringUtils.getString(R.string.payment_methods_title),
        StringUtils.getString(R.string.stored_value)
    )

    //多个Pax机实例
    private var deviceIds = listOf<String>()

    //单个Pax机批次返回结果
    val batchResultState = mutableStateOf(false)

    fun hourlyGtoSalesExport() {
        viewModelScope.launch {
            ToastHelper.showLoading()
            val shopId = ShopUtil.getShopId2(shopRepository)
            val languageCode = LanguageUtil.getLanguageCode()
            // With no upload setting loaded, the export is sent with an empty merchant id.
            val merchantId = uploadSetting.value?.upload_business_data_merchant_id ?: ""
            changeScheduleRepository.hourlyGtoSalesExport(shopId, languageCode, merchantId)
                .onSuccess {
                    // The last upload time is written only after a successful export, so failures
                    // leave the previous timestamp in place.
                    CacheStore.saveLong(
                        Utils.getApp(),
                        "upload_business_data_last_time",
                        System.currentTimeMillis()
                    )
                    ToastHelper.cancelToast()
                }
                .onFailure {
                    ToastHelper.showNetworkError()
                }
        }
    }

    fun refreshData() {
        viewModelScope.launch {
            // These run in order within one coroutine. The history refresh is sent only after both
            // queries return.
            queryShiftDetail()
            queryUnSettledTransactionListSync()
            //更新历史订单
            HistoryEventBus.sendRefreshHistoryList()
        }
    }

    //交班六维批次业务
    fun wyndMeTransactionSettle() {
        viewModelScope.launch {
            // The shift flag is raised before the request and cleared on both outcomes. Each path
            // then refreshes, so the screen reflects whatever the terminal settled.
            setShiftOpen(true)
            val shopId = ShopUtil.getShopId2(shopRepository)
            changeScheduleRepository.updateWyndMeTransactionSettle(shopId)
                .onSuccess {
                    setShiftOpen(false)
                    ToastHelper.showSuccessRes(R.string.payment_terminal_batch_capture_successful)
                    refreshData()
                }
                .onFailure {
                    setShiftOpen(false)
                    ToastHelper.showSuccessRes(R.string.payment_terminal_batch_capture_failed)
                    refreshData()
                }
        }
    }

    /**
     * The manager is created on the first call and the same instance is returned afterwards.
     */
    fun getPaxSiPayManager(): PaxSiPayManager {
        return paxSiPayManagerLazy.value
    }


    fun initAutoBatchSettlement(activity: Activity) {
        viewModelScope.launch {
            // The cached setting must be present. A null result throws NullPointerException inside
            // the coroutine, and the state keeps its previous value.
            autoBatchSettlementState.value =
                DataCacheUtil.fetchAutoBatchSettlement()!!
            // The setting is stored even when disabled, but the scheduled batch task is started
            // only when enable is true.
            if (!autoBatchSettlementState.value.enable) return@launch

            LogUtils.ErrorLoggerInstance.writeLog(
                tag = "AutoBatchSettlement",
                data = mapOf(
                    "data" to "init start auto batch settlement scheduled task",
                    "shopName" to ShopUtil.getShopName(shopRepository),
                    "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository)
                )
            )
            startShift(
                activity = activity,
                isStartTaskJOB = true,
                startTime = autoBatchSettlementState.value.time
            )
        }
    }

    fun updateAutoBatchSettlement(model: AutoBatchSettlementSettingModel) {
        viewModelScope.launch {
            saveAutoBatchSettlementSetting(model, this@ShiftViewModel)
        }
    }

    suspend fun getPaxTerminalString(): String {
        // Only payments_hub terminals are listed, and virtual terminals are excluded.
        val paxTerminalList = shopRepository.getThirdPartyTerminalList(
            ShopUtil.getShopId2(shopRepository),
            orgName = "payments_hub",
            isIncludeVirtualTerminal = false
        )
        // A null or empty list yields the "no terminal" text. Otherwise entries are joined with ",
        // ". For example, terminal "Front" with id T1 and a nameless terminal with id T2 give
        // "Front(T1), (T2)".
        return if (!paxTerminalList.isNullOrEmpty()) {
            paxTerminalList.map {
                "${it.terminal_name ?: ""}(${it.terminal_id})"
            }.joinToString()
        } else {
            StringUtils.getString(R.string.payment_terminal_no_terminal)
        }
    }

    // 初始化自动批次结算相关设置和状态

    fun initAutoBatchSettlementSetting() {
        // This only loads the cached setting into state. Unlike initAutoBatchSettlement, it never
        // starts the scheduled task.
        viewModelScope.launch {
            autoBatchSettlementState.value =
                DataCacheUtil.fetchAutoBatchSettlement()!!
        }
    }
}
