package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_home.R
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.common.util.ShopUtil

/**
 * Every lateinit state here must be assigned before its accessor runs, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {

    private lateinit var shiftSettlement: MutableState<ShiftSettlementModel?>
    private lateinit var userRepository: UserRepository

    private lateinit var shopRepository: ShopRepository

    private lateinit var batchSettlementRunning: MutableState<Boolean>

    private lateinit var isDeviceListVisible: MutableState<Boolean>

    private lateinit var isDialogVisible2: MutableState<Boolean>

    private lateinit var selectedShiftInfo: MutableState<ShiftInfoItemModel?>

    private lateinit var clockInSuccess: MutableState<Boolean>

    private var shopOperateSetting: ShopOperateSettingModel? = null

    private var hasLoadedShift = false

    private lateinit var isGiftCardVisible: MutableState<Boolean>

    /**
     * Returns the held state object itself, so a caller's writes change this view model's state.
     */
    fun getShiftInfoItemState(): MutableState<ShiftInfoItemModel?> {
        return this.selectedShiftInfo
    }

    
    fun isPaxEnabled(): Boolean {
        return this.isGiftCardVisible.value
    }

    fun setBatchSettlementRunning(running: Boolean) {
        batchSettlementRunning.value = running
    }

    fun getShopOperateSetting(): ShopOperateSettingModel? {
        return this.shopOperateSetting
    }

    fun getSettlementInProgress(): MutableState<Boolean> {
        return this.isDeviceListVisible
    }

    fun setAutoSettlementEnabled(enabled: Boolean) {
        this.autoSettlementEnabled.value = enabled
    }

    private lateinit var cachedTags: MutableList<String?>

    private lateinit var autoSettlementEnabled: MutableState<Boolean>

    private lateinit var changeScheduleRepository: ChangeScheduleRepository

    private lateinit var isCashDrawerOpen: MutableState<Boolean?>

    private lateinit var isDialogVisible: MutableState<Boolean>

    private lateinit var isBatchDialogVisible: MutableState<Boolean>

    private lateinit var barTabRepository: BarTabRepository

    private lateinit var thirdPartyOrderRepository: OrderRepository

    private lateinit var checkoutRepository: CheckoutRepository

    private var isDataLoaded: Boolean = false

    private lateinit var uploadSetting: MutableState<UploadBusinessDataSettingModel?>

    private lateinit var retryCount: MutableState<Int?>

    private lateinit var pendingCount: MutableState<Int?>

    private lateinit var batchResultState: MutableState<Boolean?>

    private lateinit var deviceIds2: MutableList<String?>

    private lateinit var loadingState: MutableState<Boolean?>

    /**
     * Records one terminal's failed batch settlement. It marks the matching terminal as failed,
     * uploads an "abnormal" settle record, then writes a warning log. The work runs in
     * viewModelScope, so this returns before any of it finishes.
     */
    fun addBatchSettlementRecordAboutFailure(
        isAutoBatchSettlement: Boolean, // true: 自动结算；false: 手动结算
        reason: Int, // 失败原因
        device: ThirdPartyTerminalItemModel, // 设备信息
        timeStamp: String?
    ) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(this@ShiftViewModel.shopRepository)
            val deviceId = device.terminal_id
            val terminalName = device.terminal_name.orEmpty()
            
            val paymentModel = device.payModel
            // A terminal with no payModel reports a sale amount of 0 rather than being skipped.
            val salePrice = paymentModel?.transactionAmount ?: 0L
            // This failure record always reports a gateway amount of 0.
            val gatewaySalePrice = 0L
            
            // This path only records failures, so the result is always "abnormal".
            val status = "abnormal"
            
            // Fall back to the caller's message, then to the generic force-batch title
            val failureReason = getSettlementErrorMessage(reason)
                ?: timeStamp
                ?: StringUtils.getString(R.string.settlement_force_batch_title)
            
            val settleType = if (isAutoBatchSettlement) "auto" else "manual"
            
            val settleRecord = TransactionSettleUpdateModel(
                settleType = settleType,
                salePrice = salePrice,
                deviceId = deviceId,
                deviceName = terminalName,
                gatewaySalePrice = gatewaySalePrice,
                terminalType = "pax_si",
                gatewayPlatform = "payments_hub",
                settleResult = status,
                errorMsg = failureReason
            )

            // Only the first terminal with the same terminal_id is updated. If none matches, the
            // record is still uploaded and logged.
            getThirdPartyTerminals().firstOrNull {
                it.terminal_id == device.terminal_id
            }?.apply {
                // The terminal is marked failed before the upload is awaited, so its state shows
                // the failure while the upload is still pending.
                this.batchResult.value = false
                this.errorResult.value = failureReason
            }
            // Sends a one-element list because this call covers a single terminal.
            this@ShiftViewModel.changeScheduleRepository.updateTransactionSettleForSale(
                shopId = shopId,
                settleList = listOf(settleRecord)
            )

            // Shop details and the log are only reached after updateTransactionSettleForSale
            // returns. If that call throws, no log is written.
            val shopName = ShopUtil.getShopName(this@ShiftViewModel.shopRepository)
            val shopStoreCode = ShopUtil.getShopStoreCode(this@ShiftViewModel.shopRepository)

            LogUtils.writeLogW(
                message = "PAX",
                content = mapOf(
                    "data" to "addBatchSettlementRecord, status: $status,",
                    "shopName" to shopName,
                    "shopStoreCode" to shopStoreCode,
                    "deviceId" to deviceId,
                    "deviceName" to terminalName,
                    "autoBatchSettlement" to isAutoBatchSettlement,
                    "reasonType" to reason,
                    "amount" to salePrice,
                    "gatewayAmount" to gatewaySalePrice,
                    "remark" to failureReason
                ),
            )

        }
    }

}
