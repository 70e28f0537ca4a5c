package com.fensaren.module_order.common.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.OfflinePayResultStatusEnum
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ExtraOptions
import com.fensaren.module_order.common.view.ViewState
import com.fensaren.project_common.net.CommonException
import ext.orFalse
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import app.common.util.ShopUtil
import app.common.util.UserPermissionUtil

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    var launchJob: Job? = null
    private var loadJob: Job? = null
    private var deJaVooManager: DeJaVooManager? = null
    private val checkoutRepository: CheckoutRepository = CheckoutRepository()
    val categoryList: SnapshotStateList<NewDishCategoryEntity> = mutableStateListOf()
    val categoryState: MutableState<Any?> = mutableStateOf(null)
    var loadingState: MutableState<Boolean> = mutableStateOf(false)
    val searchKeyword: MutableState<String> = mutableStateOf("")
    var dishList: List<DishModelEntity> = emptyList()
    var allDishList: List<DishModelEntity> = emptyList()
    var extraList: SnapshotStateList<ExtraModel> = mutableStateListOf()
    val extraNeedingValueMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    val extraIndexMap: MutableMap<Int, String> = mutableMapOf()
    var tempExtraList: SnapshotStateList<ExtraModel> = mutableStateListOf()
    val tempExtraNeedingValueMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    val tempExtraIndexMap: MutableMap<Int, String> = mutableMapOf()
    var extraOptionsMap: MutableMap<String, SnapshotStateList<ExtraOptions>> = mutableMapOf()
    var noteText: MutableState<String> = mutableStateOf("")
    val dishCountMap: SnapshotStateMap<String, Int> = mutableStateMapOf()
    val dialogVisible: MutableState<Boolean> = mutableStateOf(false)
    val tableButtonStateV: MutableState<Boolean> = mutableStateOf(false)
    val submitDisabled: MutableState<Boolean> = mutableStateOf(false)
    val tableFunctionV: MutableState<Boolean> = mutableStateOf(false)
    val pageState: MutableState<Any?> = mutableStateOf(null)
    val dialogState: MutableState<Any?> = mutableStateOf(null)
    val sheetState: MutableState<Any?> = mutableStateOf(null)
    lateinit var primaryViewState: MutableState<ViewState>
    lateinit var secondaryViewState: MutableState<ViewState>
    lateinit var tertiaryViewState: MutableState<ViewState>
    val overlayState: MutableState<Any?> = mutableStateOf(null)
    var payStatus: PayStatus = PayStatus.IDLE

    /** 支付状态 */
    enum class PayStatus {
        IDLE,
        PAYING,
        CANCELLING
    }

    /**
     * 查询线下支付结果
     *
     * 轮询查询，直到终结状态（成功/失败/超时）。
     */
    fun queryOfflinePayResult(
        paymentId: String,
        payEpoch: Int,
        onSuccess: (() -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        resetProcessing()
        // Cancel any earlier poll first so only one loop ever drives the callbacks for this view
        // model.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Keep this coroutine's own job so results that arrive after loadJob has been
            // reassigned or cleared are ignored.
            val current = coroutineContext.job
            val startTime = System.currentTimeMillis()
            // 超时 120 秒，轮询间隔 1 秒
            val timeoutSeconds = 120
            val intervalSeconds = 1

            while (isActive) {
                // Check the epoch before each request so a payment replaced by a newer one stops
                // polling without calling back.
                if (isPayEpochExpired(payEpoch)) break
                val checkoutResult = checkoutRepository.queryOfflinePayResult(paymentId, ShopUtil.getShopId2(shopRepository))
                if (checkoutResult.isSuccess) {
                    val result = checkoutResult.getOrThrow()
                    // 仅处理当前轮询任务的结果
                    if (loadJob == current) {
                        // Check again after the request, because the epoch can change while the
                        // query is suspended.
                        if (isPayEpochExpired(payEpoch)) break

                        when (OfflinePayResultStatusEnum.fromString(result.status ?: "")) {
                            OfflinePayResultStatusEnum.PAID_FINISH -> {
                                // Clear loadJob before calling back, so later iterations and other
                                // callers see no active poll.
                                loadJob = null
                                onSuccess?.invoke()
                                break
                            }
                            OfflinePayResultStatusEnum.WAIT_PAY -> {
                                val elapsed = System.currentTimeMillis() - startTime
                                // Elapsed time counts from launch and includes every request, so
                                // 120 000 ms can be reached in fewer than 120 polls.
                                if (elapsed >= timeoutSeconds * 1000) {
                                    // The cancel result is not checked; the timeout error is
                                    // reported either way.
                                    checkoutRepository.cancelOfflinePay(paymentId, ShopUtil.getShopId2(shopRepository), "timeout")
                                    loadJob = null
                                    onError?.invoke(CommonException("timeout"))
                                    break
                                }
                            }
                            else -> {
                                // When handleOfflinePayFailure returns true the loop ends without
                                // clearing loadJob or calling onError.
                                if (handleOfflinePayFailure(result.failedReason)) break
                                loadJob = null
                                onError?.invoke(CommonException("preauth failed"))
                                break
                            }
                        }
                    }
                }
                // Only a failed query has an exception; one from a stale job or expired epoch is
                // dropped and polling continues while active.
                val exception = checkoutResult.exceptionOrNull()
                if (exception != null && loadJob == current && !isPayEpochExpired(payEpoch)) {
                    loadJob = null
                    onError?.invoke(exception)
                    break
                }
                // delay is cancellable, so cancelling loadJob ends the loop here at the latest.
                delay(intervalSeconds * 1000L)
            }
        }
    }

    /**
     * 更新权限和设置信息
     *
     * 检查添加顾客权限、店铺功能设置、桌台二维码设置。
     */
    open fun updatePermission() {
        viewModelScope.launch {
            // The flag is true when the permission is missing.
            tableButtonStateV.value = !UserPermissionUtil.checkPermission("add_customer_in_sale")
            val shopSetting = ShopUtil.getShopFullSetting(shopRepository)
            // With no shop setting both flags keep their previous values.
            shopSetting?.let { setting ->
                tableFunctionV.value = setting.feature_setting?.order_extra_option_modifier == true
                setGiftCardSetting(setting.feature_setting?.table_setting?.table_qr_code == true)
            }
        }
    }

    fun barTabPreAuthOperate(
        context: Context,
        model: PaxEcrPayingModel,
        result: PaxSiPayResponseModel
    ) {
        viewModelScope.launch {
            setInputText(context.getString(R.string.common_loading))
            // Without a pending count, restore the input and re-enable submit, then stop before
            // any network call.
            val pendingCount = getPendingCount() ?: run {
                clearSearchKeyword()
                submitDisabled.value = false
                return@launch
            }

            // Built once so the synchronous and async retry paths share the same success and
            // failure handling.
            val handleSuccess: () -> Unit = { onBarTabPreAuthSuccess(model, context) }
            val handleFailure: (Throwable) -> Unit = { error -> onBarTabPreAuthFailure(model, context, error) }

            val operateResult = barTabRepository.barTabPreAuthOperate(
                shopId = ShopUtil.getShopId2(shopRepository),
                barTabId = model.barTabId,
                globalUid = result.globalUid,
                hostReferenceNumber = result.hostReferenceNumber,
                preAuthorizeAction = "auth",
                requestTransactionAmount = model.requestTransactionAmount,
                cardPan = result.cardNo,
                cardType = result.cardType,
                paymentTerminalId = result.deviceSn,
                paymentTerminalName = model.deviceName,
                paymentTerminalPlatformType = result.edcType,
                authCode = result.authCode,
                cardEntryMethod = result.entryMethod,
                transactionTime = System.currentTimeMillis()
            )

            operateResult.fold(
                onSuccess = { response ->
                    if ((response?.isOperateAsync).orFalse()) {
                        // A missing record id is passed on as an empty string.
                        val paymentRecordId = response?.paymentRecordId ?: ""
                        val payInfo = OfflinePayInfo(paymentRecordId, "payments_hub", "pax_si")
                        // Only start the async retry when checkPayInfo returns false; otherwise
                        // nothing is retried here.
                        if (!checkPayInfo(pendingCount, payInfo)) {
                            setCancelCallback(payInfo)
                            executeWithRetry(paymentRecordId, pendingCount, handleSuccess, handleFailure)
                        }
                    } else if (isPayEpochValid(pendingCount)) {
                        clearRecords()
                        handleSuccess()
                    }
                },
                onFailure = { error ->
                    if (isPayEpochValid(pendingCount)) {
                        clearRecords()
                        handleFailure(error)
                    }
                }
            )
            // Runs once the fold branch returns, whichever branch was taken.
            clearSearchKeyword()
        }
    }

}
