package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calculator.ui.CalculatorController
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.exception.OutOfStockErrorException
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ExtraOptions
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.datacache.DataCacheUtil
import app.common.ui.TertiaryEventHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import app.common.util.MoneyFormatter
import app.common.util.NumberParser
import app.common.util.ShopUtil
import app.common.util.ToastHelper

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    enum class PayState { IDLE, PAYING, CANCELLING }

    var payState = PayState.IDLE

    var barTabIdFallback: String? = null

    private var job: Job? = null

    private val categories = mutableStateListOf<NewDishCategoryEntity>()
    val loading = mutableStateOf(false)
    var dialogVisible = mutableStateOf(false)
    val dialogVisible2 = mutableStateOf(true)
    val cartVisible = mutableStateOf(false)
    val errorMessage = mutableStateOf("")

    var allDishes: List<DishModelEntity> =
        emptyList()
    var dishes: List<DishModelEntity> = emptyList()

    /**
     * 所有菜品的加料属性
     */
    private var extraOptionsByDish = mutableMapOf<String, SnapshotStateList<ExtraOptions>>()

    // id -> qty
    val dishQuantities = mutableStateMapOf<String, Int>()

    var cartItems = mutableStateListOf<ShopCartModel>()

    val coroutineHelper by lazy { CoroutineHelper() }

    private var dialogState = mutableStateOf(CalculatorInputModel())

    private var cartDialogState = mutableStateOf(CalculatorInputModel())

    //点菜失败的商品列表
    val failedDishes: MutableList<FailedDishesItems> = mutableStateListOf()

    val showCustomerPage = mutableStateOf(false)
    val isRefreshing = mutableStateOf(true)

    private var deJaVooManager = DeJaVooManager(Utils.getApp())
    private val userRepository: UserRepository = KoinJavaComponent.get(UserRepository::class.java)
    private val checkoutRepository: CheckoutRepository = KoinJavaComponent.get(CheckoutRepository::class.java)

    var paxEcrPayingModel: PaxEcrPayingModel? = null

    var currentPaxTransactionId = mutableStateOf<Long?>(null)

    val barTabBaseCents by mutableStateOf(0L)

    val cancelReason = mutableStateOf<String?>(null)
    val cardPreAuthHeld = mutableStateOf(false)

    fun updateDishDisplaySetting(enableScale: Boolean) {
        viewModelScope.launch {
            // The local preference is saved before the remote update, so it persists even if that
            // call fails.
            AppCache.saveString(
                Utils.getApp(),
                "preference_key_dishes_filter_status",
                GsonUtils.toJson(getDishSetting())
            )
            emitWithDebugLog(
                TertiaryEventHolder.getEventFlow(),
                EventModel("event_drarador_enable", enableScale)
            )
            // Missing settings fall back to an empty list, false, empty strings and "big".
            val result = dishRepository.updateDishDisplaySetting(
                ShopUtil.getShopId2(shopRepository),
                getDishSetting()?.display_option?.toList() ?: emptyList(),
                getDishSetting()?.is_show_price ?: false,
                getDishSetting()?.sale_status ?: "",
                getDishSetting()?.sort ?: "",
                getDishSetting()?.button_size ?: "big"
            )
            // The setting is fetched again whatever the update result, and dish data is reloaded
            // only on success.
            setDishSetting(
                DataCacheUtil.fetchDishDisplaySetting(
                    dishRepository,
                    ShopUtil.getShopId2(shopRepository),
                    false
                )
            )
            if (result.isSuccess) forceUpdateDishDataFromNet()
        }
    }

    private val cartDialogVisible = mutableStateOf(false)


    /**
     * Returns the cart calculator state, not dialogState.
     */
    fun getCalculatorState(): MutableState<CalculatorInputModel> {
        return cartDialogState
    }

    /**
     * Returns the cart dialog flag, not dialogVisible.
     */
    fun getDialogVisible(): MutableState<Boolean> {
        return cartDialogVisible
    }

    fun handleOrderError(e: Throwable, items: List<FailedDishesItems>?) {
        when (e) {
            is OrderDishesInvalidException -> {
                cartVisible.value = true
                // Failed dishes are replaced only when the new list is non-empty; otherwise the
                // earlier list stays on screen.
                if (items.isNullOrEmpty()) {
                } else {
                    failedDishes.clear()
                    failedDishes.addAll(items)
                }
                forceUpdateDishDataFromNet()
            }

            is OrderDishesOutOfStockException -> {
                cartVisible.value = true
                if (items.isNullOrEmpty()) {
                } else {
                    failedDishes.clear()
                    failedDishes.addAll(items)
                }
                forceUpdateDishDataFromNet()
            }

            is PayingBillAddDishException -> {
                ToastHelper.showInfoText("The order is being paid. Please complete the payment first")
            }

            else -> {
                ToastHelper.showInfoRes(R.string.common_fail)
            }
        }
    }

    /**
     * 更新菜品库存等信息
     */
    fun updateDishSetting(
        dishUpdateStockModel: DishUpdateStockModel
    ) {
        viewModelScope.launch {
            setRefreshing(true)
            // shop_id is always overwritten with the current shop before sending.
            dishUpdateStockModel.shop_id =
                ShopUtil.getShopId2(shopRepository)
            val updateResult = dishRepository.updateDishSetting(dishUpdateStockModel)
            if (updateResult.isSuccess) {
                ToastHelper.showSuccess()
                forceUpdateDishDataFromNet()
            }
            updateResult.exceptionOrNull()?.let { error ->
                if (error is OutOfStockErrorException) {
                    ToastHelper.showInfoText(StringUtils.getString(R.string.out_of_stock))
                } else {
                    ToastHelper.showErrorRes()
                }
                // Refreshing is cleared here only on failure; the success path leaves it set while
                // forceUpdateDishDataFromNet runs.
                setRefreshing(false)
            }
        }
    }

    /**
     * 添加礼品卡到购物车
     */
    fun addGiftCardDish(
        viewModel: OrderBaseViewModel,
        giftCardInfoModel: GiftCardInfoModel
    ) {
        val dishId = giftCardInfoModel.card_number
        // The count is keyed by the card number and capped at 99, but it is only stored when this
        // card is not already in the cart, so one card appears in the cart at most once.
        val newQty = ((dishQuantities[dishId] ?: 0) + 1).coerceAtMost(99)

        val shopCartModel = ShopCartModel(
            itemQuantity = mutableStateOf(1),
            dishModel = giftCardInfoModel.toDishModelEntity(),
            stateDishExtraPropertyList = mutableStateListOf(0),
            giftCardInfoModel = mutableStateOf(giftCardInfoModel)
        )
        val findModels = ArrayList<ShopCartModel>()
        for (it in this.cartItems) {
            if (it.dishModel.id == dishId) {
                findModels.add(it)
            }
        }
        // A card already in the cart is left unchanged, yet the total and seat carts below are
        // still rebuilt.
        if (findModels.isEmpty()) {
            dishQuantities[dishId] = newQty
            cartItems.add(shopCartModel)
            launchRefresh()
        }
        amountCents.value = getTotalPriceForMode()
        rebuildSeatCarts()

        // Only an OrderDetailViewModel is switched to "ordering" and refreshed; other subclasses
        // skip both steps.
        val childViewModel = viewModel as? OrderDetailViewModel
        childViewModel?.tableCode?.value = "ordering"
        childViewModel?.launchRefresh()

    }

    // 新订单金额
    val amountCents = mutableStateOf(0L)

    fun applyCalculatorValue(inputPrice: Long) {
        val outputModel = getCalculatorState().value.calculatorOutputModel.value
        // Forces whole-number formatting with no decimal places before the text is built, so the
        // branch below depends on what formatShowText returns.
        outputModel.integer = true
        outputModel.decimalPlaces = 0
        outputModel.solid = false
        outputModel.formatShowText(inputPrice)
        // showText is cast to String here, which throws if it holds any other type.
        if ((outputModel.showText.value as String).contains(MoneyFormatter.decimalSeparator)) {
            val valueDouble = NumberParser.parseNumber(
                outputModel.showText.value as String,
                decimalPlaces = MoneyFormatter.weightPlaces
            ).realValue
            outputModel.calculatorValue.value = valueDouble.toString()
            // With leading zeros, decimalPosition drops by i + 1. For example, integer part "05"
            // gives i = 1 and a shift of 2, while an all-zero integer part gives i = -1 and no
            // shift.
            if ((outputModel.showText.value as String).startsWith("0")) {
                // 整数部分首个非 0 字符的位置，全为 0 时为 -1
                val i = (outputModel.showText.value as String).substringBefore(
                    MoneyFormatter.decimalSeparator
                ).indexOfFirst { it != '0' }
                outputModel.decimalPosition.value =
                    outputModel.decimalPosition.value - (i + 1)
            }
            // Records the gap between the requested price and what the calculator computes from
            // its formatted state.
            outputModel.diffMoney =
                inputPrice - CalculatorController.helpers.calculateAmount(outputModel)
        } else {
            outputModel.calculatorValue.value = inputPrice.toString()
        }
    }

    /**
     * 礼品卡需要的方法
     */
    fun handleGiftCardResult(giftCardResultModel: GiftCardResultModel?) {
        viewModelScope.launch {
            // A null result is passed straight to the updater.
            GiftCardResultUpdater(giftCardResultModel, this@OrderBaseViewModel)
        }
    }

}
