package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import app.log.ErrorLoggerInstance
import app.log.LogUtils
import app.pax.pay.PaxSiPayManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper

/**
 * Every lateinit state here must be assigned before its first read. Reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class ShiftViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
) : ViewModel(), DefaultLifecycleObserver {

    private var hasLoadedShift = false

    lateinit var loadingState: MutableState<Boolean>
    lateinit var isDialogVisible: MutableState<Boolean>
    lateinit var isDialogVisible2: MutableState<Boolean>
    lateinit var clockInSuccess: MutableState<Boolean>
    lateinit var shiftSettlement: MutableState<ShiftSettlementModel?>
    lateinit var cachedTags: List<String>

    lateinit var uploadRecords: SnapshotStateList<UploadBusinessDataRecordModel>
    lateinit var uploadSetting: MutableState<UploadBusinessDataSettingModel>
    lateinit var pendingCount: MutableState<Int>
    lateinit var retryCount: MutableState<Int>
    private lateinit var gateOpen: MutableState<Boolean>
    lateinit var isCashDrawerOpen: MutableState<Boolean?>
    lateinit var isBatchCloseRunning: MutableState<Boolean>
    lateinit var thirdPartyTerminals: SnapshotStateList<ThirdPartyTerminalItemModel>

    fun getIsTerminalLoading(): MutableState<Boolean> = isAutoBatchEnabled

    fun getIsBatchCloseRunning(): MutableState<Boolean> = isBatchCloseRunning

    lateinit var pinnedKeys: List<String>

    lateinit var isAutoBatchEnabled: MutableState<Boolean>

    var isDataLoaded = false

    /**
     * gateOpen must already be assigned, or this write throws.
     */
    fun setIsSaveEnabled(enabled: Boolean) {
        gateOpen.value = enabled
    }

    /**
     * Settles one terminal through PAX and uploads the outcome for the current shop. isAuto only
     * sets settle_behavior to "auto" or "manual". Failures end as errorMsg, toasts and logs, not
     * as thrown exceptions.
     */
    suspend fun batchClose(
        activity: Activity,
        paxSiPayManager: PaxSiPayManager,
        model: ThirdPartyTerminalItemModel,
        isAuto: Boolean,
    ) {
        val typ = if (isAuto) "auto" else "manual"
        var errorMsg = ""

        // 记录结账总额
        val transactionAmount =
            thirdPartyTerminals.firstOrNull { it.terminal_id == model.terminal_id }?.payModel?.transactionAmount ?: 0L

        // 执行批处理
        val result = paxSiPayManager.batchClose2(activity)

        // transactionAmount was read before batchClose2 ran. It is 0 when the terminal is not in
        // thirdPartyTerminals, and the same value is sent on both the success and empty-batch
        // paths.
        if (result.isSuccess) {
            val response = result.getOrThrow()
            val transactionSettleUpdateModel = TransactionSettleUpdateModel(
                settle_behavior = typ,
                payment_terminal_settled_total = transactionAmount, //交易总额
                settle_id = model.terminal_id, //设备id
                settle_terminal_name = model.terminal_name ?: "",//设备名字
                settle_total = response.totalAmount?.creditAmount?.toLong() ?: 0L,
                settle_brand = "pax_si",
                payment_channel = "payments_hub",

                data = GsonUtils.toJson(response),
                status = "success",
                failure_reason = ""
            )

            // The terminal is marked settled before the backend upload runs, so batchResult stays
            // true even if the upload fails. Only errorMsg and the toast reflect that outcome.
            thirdPartyTerminals.firstOrNull { it.terminal_id == model.terminal_id }?.apply {
                batchResult.value = true
                errorResult.value = ""
            }

            // 批处理后updateTransactionSettle
            val updateResult = changeScheduleRepository.updateTransactionSettleForSale( ShopUtil.getShopId2(shopRepository),listOf(transactionSettleUpdateModel))

            // 处理结果
            if (updateResult.isSuccess) {
                errorMsg="BatchClose Success !"
            }
            // The upload Result is checked twice. Exactly one branch applies, since a Result holds
            // either a value or an exception.
            updateResult.exceptionOrNull()?.let { ex ->
                ToastHelper.showFailure()
                errorMsg = "BatchClose success but update result failed, e：${ex}, code：${ex.cause}，msg：${ex.message}"
            }


        } else {
            val exception = result.exceptionOrNull()
            if (exception != null) {
                // Only this exact code and message pair counts as an empty batch and is still
                // reported as settled with a zero total. Any other PaxBatchCloseException takes
                // the failure branch below.
                if (exception is PaxBatchCloseException && exception.code == "100023" && exception.msg == "NOT FOUND") {
                    // 没有交易数据，也一样上报结算
                    val transactionSettleUpdateModel = TransactionSettleUpdateModel(
                        settle_behavior = typ,
                        payment_terminal_settled_total = transactionAmount, //交易总额
                        settle_id = model.terminal_id, //设备id
                        settle_terminal_name = model.terminal_name ?: "",//设备名字
                        settle_total = 0L,
                        settle_brand = "pax_si",
                        payment_channel = "payments_hub",

                        status = "success", // 一样硬性success！
                        failure_reason = ""
                    )

                    thirdPartyTerminals.firstOrNull { it.terminal_id == model.terminal_id }?.apply {
                        batchResult.value = true
                        errorResult.value = ""
                    }

                    // 批处理后updateTransactionSettle
                    val updateResult = changeScheduleRepository.updateTransactionSettleForSale( ShopUtil.getShopId2(shopRepository),listOf(transactionSettleUpdateModel))

                    // 处理结果
                    updateResult.fold(
                        onSuccess = {
                            // 成功表示批处理结束，即使没有交易
                            ToastHelper.showInfoText("PaxBatchCloseException, No transaction to batchClose!")
                            errorMsg =
                                "PaxBatchCloseException - Not Found Exception, updateTransactionSettle success, e：${exception}, code：${exception.code}，msg：${exception.msg}"
                        },
                        onFailure = { ex ->
                            ToastHelper.showFailure()
                            errorMsg =
                                "PaxBatchCloseException -Not Found Exception, updateTransactionSettle fail, e：${ex}, code：${ex.cause}，msg：${ex.message}"
                        }
                    )


                } else {
                    // Only the generic failure path reports to the error logger and records a
                    // failed settlement. The empty-batch path above does neither.
                    ErrorLoggerInstance.report(exception)

                    errorMsg = if (exception is PaxException) {
                        "BatchClose failed, e：${exception}, code：${exception.code}，msg：${exception.msg}"
                    } else {
                        "BatchClose failed, e：${exception}, code：${exception.cause}，msg：${exception.message}"
                    }

                    // exceptionMsg is null when the failure is not a PaxException.
                    addBatchSettlementRecordAboutFailure(
                        isAuto = isAuto,
                        failureReason = 6,
                        model = model,
                        exceptionMsg = (exception as? PaxException)?.msg
                    )
                }
            }
        }

        // 覆盖 PAX batchClose 成功和失败逻辑
        val shopName = ShopUtil.getShopName(shopRepository)
        val shopStoreCode = ShopUtil.getShopStoreCode(shopRepository)
        // Runs on every path, so each batch close leaves one PAX log entry along with the shop and
        // terminal.
        LogUtils.writeLog(
            tag = "PAX",
            lParams = mapOf(
                "data" to errorMsg,
                "shopName" to shopName,
                "shopStoreCode" to shopStoreCode,
                "model" to model,
            )
        )

    }


}
