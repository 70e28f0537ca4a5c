package com.fensaren.module_order.common.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.common.model.ExtraOptions
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.tempShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import ext.isTrue
import app.log.LogUtils
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class OrderBaseViewModel(
    private val shopRepository: ShopRepository,
    private val dishRepository: DishRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {

    private var preAuthJob: Job? = null
    private lateinit var deJaVooManager: DeJaVooManager
    lateinit var barTabAfterIncreaseOperationModel: BarTabAfterIncreasePreAuthOperationModel
    lateinit var onDismissCallback: () -> Unit

    // 分类列表
    val categories: SnapshotStateList<NewDishCategoryEntity> = mutableStateListOf()

    var isLoading by mutableStateOf(false)

    var isResultDialogVisible by mutableStateOf(false)

    var calcState: MutableState<Boolean> = mutableStateOf(false)

    val cancelPaymentAmount: MutableState<String> = mutableStateOf("")

    // 全部菜品列表
    var allDishes: List<DishModelEntity> = emptyList()

    // 按照当前分类分组下的菜品
    var dishes: List<DishModelEntity> = emptyList()

    val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()

    val extraNames: MutableMap<Int, String> = mutableMapOf()

    var extraModels: SnapshotStateList<ExtraModel> = mutableStateListOf()

    val selectedExtraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()

    val selectedExtraNames: MutableMap<Int, String> = mutableMapOf()

    var extraOptionsMap: MutableMap<String, SnapshotStateList<ExtraOptions>> = mutableMapOf()

    val saleNums: SnapshotStateMap<String, Int> = mutableStateMapOf()

    // 已加入购物车的商品
    var cartItems: SnapshotStateList<ShopCartModel> = mutableStateListOf()

    // 加载状态
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NONE)

    val editingState: MutableState<Boolean> = mutableStateOf(false)

    // 当前选中的菜品
    var selectedDish: MutableState<DishesItem?> = mutableStateOf(null)

    val isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    val errorMessage: MutableState<String> = mutableStateOf("")

    val saleNumState: MutableState<Int> = mutableStateOf(1)

    var cartVisibleState: MutableState<Boolean> = mutableStateOf(false)

    val pageLoading: MutableState<Boolean> = mutableStateOf(false)

    var payAmount: MutableState<Long> = mutableStateOf(0L)

    val inputText: MutableState<String> = mutableStateOf("")

    val dishDialogShownState: MutableState<Boolean> = mutableStateOf(false)

    val cardSwipeMessage: MutableState<String> = mutableStateOf("")

    var isServiceFeeEnabled by mutableStateOf(false)

    var isFirstLoad by mutableStateOf(false)

    var isProcessing by mutableStateOf(false)

    var isGiftCardEnabled by mutableStateOf(false)

    var payDialogState: MutableState<CalculatorInputModel?> = mutableStateOf(null)

    var errorDialogState: MutableState<CalculatorInputModel?> = mutableStateOf(null)

    var errorDialogState2: MutableState<CalculatorInputModel?> = mutableStateOf(null)

    var isDialogShown by mutableStateOf(false)

    // 状态标记
    protected var payState: PayState = PayState.IDLE

    /**
     * IDLE → PAYING while a charge runs, CANCELLING while a cancel is in flight.
     */
    enum class PayState {
        IDLE,        // 初始态
        PAYING,      // 支付进行中
        CANCELLING;  // 取消进行中
    }

    fun showDishDialog(shopCartModel: ShopCartModel) {
        viewModelScope.launch {
            setPendingItem(shopCartModel.tempShopCartModel)
            selectedSeat.value = selectedCartItem?.saleNum?.value.toString()
            // The quantity is scaled like a money amount. If moneyFactor() were 100, a saleNum of
            // 3 would give 300.
            applyCalculatorValue(shopCartModel.saleNum.value.toLong() * MoneyFormatter.moneyFactor())
            applyCartItem(shopCartModel)
            val dishModel = shopCartModel.dishModel

            // 有手动输入价格时优先使用，否则取所选规格的售价
            val salePrice = if (selectedCartItem!!.openPrice.value.isBlank()) {
                shopCartModel.dishModel.sku_list?.get(
                    shopCartModel.selectSkuAttributes.getOrNull(
                        0
                    ) ?: 0
                )?.getSalePrice() ?: 0
            } else selectedCartItem!!.openPrice.value.toLongOrNull() ?: 0
            applyPriceInput(salePrice)

            if (dishModel.is_weight_dishes.isTrue()) {
                shopCartModel.weight.value.toDoubleOrNull()?.let {
                    // Converts the weight text to integer units. If weightFactor() were 1000,
                    // "1.2345" would become 1234, because toLong truncates the fraction.
                    applyWeightInput((it * MoneyFormatter.weightFactor()).toLong())
                } ?: run {
                    // An unparsable weight is only logged and uploaded. The weight input keeps
                    // whatever it held before.
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "showDishDialog",
                            "msg" to "shopCartModel.weight.value.toDoubleOrNull() is null",
                            "weight" to shopCartModel.weight.value
                        ),
                        upload = true
                    )
                }
            }
            // Set last, after all calculator inputs have been applied from the cart item.
            submitting.value = true
        }
    }

    fun setInputText(text: String) {
        inputText.value = text
    }

    //处理刷卡成功后预授权的金额
    fun startDeJaVooPreAuth(
        context: Context,
        orderNo: String,
        orderSource: String,
        cardToken: String,
        cardLast4: String,
        cardBrand: String,
        cardHolder: String,
        expiry: String,
        authCode: String,
        amount: Long,
        paymentChannel: String,
        paymentSubChannel: String,
        paymentRemark: String,
        onResult: () -> Unit,
    ) {
        viewModelScope.launch {
            val terminalConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
                return@launch
            }
            ordering.value = false
            submitState.value = true
            //记录支付之前聚合接口的remain_preauth状态
            val remainPreauthBefore = getRemainPreauth() ?: run {
                // The terminal check above returns before submitState is raised, so only this
                // early exit has to clear it.
                submitState.value = false
                return@launch
            }

            // Shared by both the async and the synchronous path. It clears the submitting flag,
            // records the authorised amount, then notifies the caller.
            val success: () -> Unit = {
                submitState.value = false
                barTabAmount.value = amount
                onResult()
            }
            // Logs and uploads the error, then shows its message, or the generic failure text when
            // the message is null.
            val error: (Throwable) -> Unit = { throwable ->
                submitState.value = false
                LogUtils.log(
                    "SI_API",
                    mapOf(
                        "func" to "handleChargeError",
                        "msg" to "Error swiping card",
                        "exception" to throwable.toString()
                    ),
                    throwable,
                    upload = true
                )
                ToastHelper.showInfoText(
                    throwable.message ?: StringUtils.getString(R.string.common_fail)
                )
            }

            // Pre-auth request of type "auth". An absent remark is sent as an empty bar-tab id,
            // and the terminal is identified by its configured name.
            val result = barTabRepository.operate(
                shopId = ShopUtil.getShopId2(shopRepository),
                barTabId = remark ?: "",
                orderNo = orderNo,
                orderSource = orderSource,
                actionType = "auth",
                reqAmount = amount,
                cardToken = cardToken,
                cardLast4 = cardLast4,
                cardBrand = cardBrand,
                terminalCode = terminalConfig.name,
                cardHolder = cardHolder,
                expiry = expiry,
                authCode = authCode,
                paymentRemark = paymentRemark,
                paymentSubChannel = paymentSubChannel
            )
            result.onSuccess { resp ->
                if (resp?.isOperateAsync.isTrue()) {
                    // 开启异步查询操作
                    val payInfo = OfflinePayInfo(
                        paymentRecordId = resp?.paymentRecordId ?: "",
                        paymentChannel = paymentChannel,
                        paymentSubChannel = paymentSubChannel
                    )
                    // When checkPayInfo returns true, this flow stops here. No cancel callback is
                    // set, no polling starts and neither callback runs.
                    if (
                        checkPayInfo(remainPreauthBefore, payInfo = payInfo)
                    ) return@launch
                    barTabAmount.value = amount
                    setCancelCallback(payInfo = payInfo)
                    // Async authorisation: the outcome arrives through polling on the payment
                    // record id, which is empty when the response has none. success or error runs
                    // from there.
                    executeWithRetry(
                        paymentRecordId = resp?.paymentRecordId ?: "",
                        remainPreauthBefore = remainPreauthBefore,
                        onSuccess = success,
                        onFailure = error
                    )
                } else {
                    // Synchronous completion. When the epoch check fails, the result is dropped
                    // and neither callback runs.
                    if (isPayEpochValid(remainPreauthBefore)) {
                        barTabAmount.value = amount
                        clearRecords()
                        success.invoke()
                    }
                }
            }

            result.onFailure {
                // Failures go through the same epoch check, so a stale failure never shows a
                // toast.
                if (isPayEpochValid(remainPreauthBefore)) {
                    clearRecords()
                    error.invoke(it)
                }
            }
        }
    }

    // 获取购物车中的菜品ID列表
    fun getCartDishIds(): List<String> {
        // One id per cart entry, in cart order. A dish added as several entries appears several
        // times.
        return cartItems.map { it.dishModel.id }
    }

    fun startPaxPreAuth(
        context: Context,
        amount: Long,
        tradeNo: String,
        onResult: () -> Unit
    ) {
        viewModelScope.launch {
            ordering.value = false
            // Raised before the terminal lookup here, so that exit must clear it itself.
            submitState.value = true

            val ecrConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
                submitState.value = false
                return@launch
            }

            // Falls back to an empty path when no external cache directory is available.
            shopCartState.initLogSetting(context.externalCacheDir?.path ?: "")
            shopCartState.setTcpSetting(ecrConfig.ip, ecrConfig.port)
            // An existing order detail supplies the bar-tab id. Without one, the remark field is
            // used. The result is carried in customerName.
            val remark =
                if (orderDetailState.value == null) remark ?: ""
                else orderDetailState.value?.bar_tab_id ?: ""
            shopCartState.prepareRequest(context)
                .onSuccess { result ->
                    setPaxPayingModel(
                        PaxEcrPayingModel(
                            reqAmount = amount,
                            deviceSn = result.sn,
                            deviceName = ecrConfig.name,
                            deviceIp = ecrConfig.ip,
                            customerName = remark,  //存储聚合接口的bar_tab_id
                            remainPreauth = tradeNo,
                            onResult = onResult
                        )
                    )
                    // The paying model must be set before the flow starts.
                    startPaymentFlow(context, false)
                }
                .onFailure { event ->
                    submitState.value = false
                    // Only a PaxException carries a message for the user. Any other error shows
                    // the generic failure text.
                    if (event is PaxException) {
                        ToastHelper.showInfoText(
                            event.msg ?: StringUtils.getString(R.string.common_fail)
                        )
                    } else {
                        ToastHelper.showInfoText(
                            StringUtils.getString(R.string.common_fail)
                        )
                    }

                    // Resets the prepared request on failure, after the submitting flag has been
                    // cleared.
                    shopCartState.resetRequest(context)
                }
        }
    }

    // 设置分类数据
    fun setCategories(list: List<NewDishCategoryEntity>) {
        // Replaces the whole list: clear first, then copy the given items in.
        viewModelScope.launch {
            categories.clear()
            categories.addAll(list)
        }
    }
}
