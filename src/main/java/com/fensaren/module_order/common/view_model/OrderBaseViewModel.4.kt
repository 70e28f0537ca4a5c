package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import drarador.ElectronicScaleState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.swiperefresh.SwipeRefreshState
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    abstract val shopRepository: ShopRepository
    abstract val checkoutRepository: CheckoutRepository


    abstract val categories: SnapshotStateList<NewDishCategoryEntity>
    private lateinit var dishes: List<DishModelEntity>


    abstract val dishQuantities: SnapshotStateMap<String, Int>
    private lateinit var cartItems: SnapshotStateList<ShopCartModel>
     lateinit var itemCount: MutableState<Int>
     lateinit var saleNumText: MutableState<String>
    abstract val amountCents: MutableState<Long>
    abstract val barTabSetting: MutableState<Boolean>
    abstract val seatNumber: MutableState<Int>
    abstract val paymentSuccessDialog: MutableState<PaymentSuccessDialogTipsModel>
     lateinit var barTabAmount: MutableState<Long>
     lateinit var errorMessage2: MutableState<String>


    /**
     * 银行卡支付 START
     */
    abstract val deJaVooStatus: MutableState<String>
    abstract val confirmDialogVisible: MutableState<Boolean>
     lateinit var payState: PayState
    private lateinit var deJaVooManager: DeJaVooManager
     var barTabIdFallback: String? = null
    /**
     * 银行卡支付 END
     */


     lateinit var dialogVisible2: MutableState<Boolean>
     lateinit var errorMessage3: MutableState<String>




    abstract val calcState: MutableState<Any?>

    lateinit var errorDialogState: MutableState<CalculatorInputModel>
    lateinit var coroutineScope: SwipeRefreshState
    private var dishSetting: DishSettingModel? = null
    var loadJob: Job? = null


    /**
     * 商品点击,加入购物车或弹出输入
     * */
    fun addToCart(
        selectedDish: DishModelEntity,
        selectAttributeIndex: Int,
        isSaveToShopCart: Boolean,
        netWeight: String? = null,
    ): ShopCartModel {
        // Weigh mode starts as "0" when the electronic scale reports connected, otherwise "1".
        var shopCartModel = ShopCartModel(
            saleNum = mutableStateOf(1),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(selectAttributeIndex),
            seatNumber = if (barTabSetting.value) seatNumber.value.toString() else null,
            mIsWeighMode = mutableStateOf(if (ElectronicScaleState.connectedState().value) "0" else "1")
        )
        // init group 
        for (modifierData in modifierAddOnsOptionList(shopCartModel.dishModel)) {
            shopCartModel.selectExtraOptionMap[modifierData.id] = mutableStateListOf()
            // Only groups with min_choose of exactly 1 get a default pick: the first in-stock
            // value, with quantity 1. If no value is in stock, the group keeps an empty list, so
            // every group id still has an entry.
            if (modifierData.choose_limit?.min_choose == 1) {
                // 只默认选中第一个有库存的选项
                run selectFirst@{
                    modifierData.values?.forEachIndexed  { index, value ->
                        if (value.stock_status == "in_stock"){
                            shopCartModel.selectExtraOptionMap[modifierData.id]?.add(Pair(index, 1))
                            // This leaves only the run block for this group; the outer loop goes
                            // on to the next modifier group.
                            return@selectFirst
                        }
                    }
                }
            }
        }

        for (modifierData in modifierAddOnsNeedingList(shopCartModel.dishModel)) {
            shopCartModel.selectExtraNeedingMap[modifierData.id] = mutableStateListOf()
            if (modifierData.choose_limit?.min_choose == 1) {
                run selectFirst@{
                    modifierData.values?.forEachIndexed  { index, value ->
                        if (value.stock_status == "in_stock") {
                            shopCartModel.selectExtraNeedingMap[modifierData.id]?.add(Pair(index, 1))
                            return@selectFirst
                        }
                    }
                }
            }
        }
        if (netWeight != null) {
            shopCartModel.weight.value =
                MoneyFormatter.formatDecimal(netWeight, MoneyFormatter.weightScale()).toString()
        }
        // With bar tab on, an existing line matches only when both the dish and the seat match.
        // Otherwise the dish alone decides, so the same dish on two seats stays as two lines.
        val tempItems = if (isSaveToShopCart) {
            cartItems.filter {
                if (barTabSetting.value) {
                    // 需要根据座位号显示
                    (it.dishModel == shopCartModel.dishModel && it.seatNumber == shopCartModel.seatNumber)
                } else {
                    // 不需要根据座位号显示
                    it.dishModel == shopCartModel.dishModel
                }
            }
        } else {
            ArrayList<ShopCartModel>()
        }

        if (isSaveToShopCart) {
            // This is a per-dish count across all of that dish's lines, capped at 99. At 99 it
            // stays 99.
            val newAmount = (dishQuantities[shopCartModel.dishModel.id] ?: 0) + 1
            // Weight dishes never merge. Each tap adds a new line, while the per-dish count still
            // goes up by one.
            if (tempItems.isNotEmpty() && shopCartModel.dishModel.is_weight_dishes != true) {
                tempItems[0].saleNum.value += 1
                // A merged line's quantity is clamped to 99, matching the per-dish cap.
                if (tempItems[0].saleNum.value > 99){
                    tempItems[0].saleNum.value = 99
                }
                dishQuantities[shopCartModel.dishModel.id] = newAmount.coerceAtMost(99)
            } else {
                dishQuantities[shopCartModel.dishModel.id] = newAmount.coerceAtMost(99)
                cartItems.add(shopCartModel)
                // A refresh is launched only when a new line is added, not when a quantity is
                // merged.
                launchRefresh()
            }
            // The total is recomputed after either branch, so it always reflects the merge or the
            // new line.
            amountCents.value = getTotalPriceForMode()
        } else {
            // When the item is not saved, it becomes the pending item and its values are fed into
            // the calculator inputs instead.
            setPendingItem(shopCartModel)
            if (shopCartModel.dishModel.is_open_price == true) {
                // The price comes from the selected SKU index, or index 0 when none is set. It is
                // 0 when there is no SKU list or no price.
                applyPriceInput(
                    shopCartModel.dishModel.sku_list?.get(
                        shopCartModel.selectSkuAttributes.getOrElse(0) { 0 }
                    )?.getSalePrice() ?: 0
                )
            }
            if (shopCartModel.dishModel.is_weight_dishes == true) {
                // The weight string is scaled by weightFactor and truncated toward zero by toLong.
                // If it cannot be parsed, the failure is logged and no weight input is applied.
                shopCartModel.weight.value.toDoubleOrNull()?.let {
                    applyWeightInput((it * MoneyFormatter.weightFactor()).toLong())
                }  ?: run {
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "func" to "showDishDialog",
                            "msg" to "shopCartModel.weight.value.toDoubleOrNull() is null",
                            "weight" to shopCartModel.weight.value,
                            "stackTrace" to LogUtils.buildCallStack()
                        ),
                        flush = true
                    )
                }
            }
            // saleNum was created as 1, so this passes 1 × moneyFactor.
            applyCalculatorValue(shopCartModel.saleNum.value.toLong() * MoneyFormatter.moneyFactor())
            saleNumText.value = shopCartModel.saleNum.value.toString()
        }
        // Seat carts are rebuilt on both paths.
        rebuildSeatCarts()
        return shopCartModel
    }



    fun getDishSetting() = dishSetting

    /***
     *
     * 银行卡支付 START
     *
     */

    fun getStatusText() = deJaVooStatus

    /**
     * True when the given epoch is not the current pay epoch.
     */
    fun isEpochOpen(payEpoch: Int): Boolean = !isCurrentPayEpoch(payEpoch)
    /**
     * 银行卡支付 END
     */


    /**
     * 更新礼品卡设置
     * */
    fun updateGiftCardSetting() {
        // The setting is cleared first. It stays null if the company setting cannot be fetched.
        setGiftCardSetting(null)
        viewModelScope.launch {
            val companySetting = ShopUtil.getCompanySetting(shopRepository)
            if (companySetting != null) {
                setGiftCardSetting(companySetting.gift_card_setting)
            }
        }
    }

    /**
     * 初始化商品列表
     * */
    fun getDishesInfoList(dishRequestSourceType: DishRequestSourceType, isRefresh: Boolean) {
        viewModelScope.launch {
            payingState.value = false
            var tempDishSetting = getDishSetting()
            // The cached filter setting is read only while none is held. If the cache is empty or
            // fails to parse, null is stored, so the next load reads the cache again.
            if (tempDishSetting == null) {
                val string = AppCache.getString(
                    Utils.getApp(), "preference_key_dishes_filter_status", ""
                )
                if (!StringUtils.isEmpty(string)) {
                    try {
                        tempDishSetting =
                            GsonUtils.fromJson(string, DishSettingModel::class.java)
                    } catch (e: Exception) {
                        // 解析失败则保持为空
                    }
                }
                setDishSetting(tempDishSetting)
            }
            val (categories, dishes) = dishRepository.getDishInfoList(
                ShopUtil.getShopId2(shopRepository), getDishSetting()?.sort == "sales", dishRequestSourceType, isRefresh
            )
            setDishCategories(categories)
            setDishList(dishes)
        }
        // This runs outside the coroutine, so it starts before the dish list has loaded.
        loadShopVersion()
    }

    fun getPaymentTips(): MutableState<PaymentSuccessDialogTipsModel> {
        return paymentSuccessDialog
    }


    enum class PayState {
        /**
         * 无
         */
        IDLE,

        /**
         * 银行卡支付中
         */
        PAYING,

        /**
         * 取消支付中
         */
        CANCELLING
    }

}
