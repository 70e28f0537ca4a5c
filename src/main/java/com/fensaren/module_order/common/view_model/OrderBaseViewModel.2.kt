package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.swiperefresh.h_2
import app.common.util.ShopUtil

// 商品所有操作
abstract class OrderBaseViewModel(
    private var deJaVooManager: DeJaVooManager,
    private val barTabRepository: BarTabRepository,
    private val dishRepository: DishRepository,
    private val shopRepository: ShopRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel(),DefaultLifecycleObserver {
    // 支付状态机
    enum class PayState { IDLE, PAYING, CANCELLING }

    // 状态
    private var payState = PayState.IDLE
// 状态机锁对象
    private val stateLock  = Any()
    private var isPreAuthPending = false
    private var cancelPending = false


    var retainSuccessDialog = false
    val showSuccessDialog = mutableStateOf(false)
    val showCancelSuccessDialog = mutableStateOf(false)
    val showPaySuccessDialog = mutableStateOf(false)
    val payTips = mutableStateOf("")
    /**
     * Every exception is discarded, so coroutines using this handler fail without any trace.
     */
    protected val errorHandler = lazy { CoroutineExceptionHandler { _, _ -> } }

    // swipeRefresh
    var isRefreshing by mutableStateOf(false)
    private var stateStore = h_2(false)
    private var loadingDishes by mutableStateOf(false)
    val isError = mutableStateOf(false)

    // order option
    val categories = mutableStateListOf<NewDishCategoryEntity>()
    val paymentSuccessTips = mutableStateOf<PaymentSuccessDialogTipsModel?>(null)
    val errorMessage2 = mutableStateOf("")
    val errorVisible2 = mutableStateOf(false)
    var dialogVisible2 = mutableStateOf(false)
    /**
     * The quantity text starts at "1", matching the default count of a new cart line.
     */
    var saleNumText = mutableStateOf("1")

    // dishlist
    private var allDishes: MutableList<DishModelEntity> = mutableListOf()
    var cachedDishes: List<DishModelEntity> = emptyList()
    private var dishListState: SnapshotStateList<DishModelEntity> = mutableStateListOf()
    val currentTab  = mutableStateOf(0)

    // extra
    var extraList: SnapshotStateList<ExtraModel> = mutableStateListOf()
    var extraModels: SnapshotStateList<ExtraModel> = mutableStateListOf()
    val errorMessage3 = mutableStateOf("")
    val extraNeedingMap = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    val extraOptionMap = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    private val extraNameMap = mutableMapOf<Int, String>()
    private val extraOptionNameMap = mutableMapOf<Int, String>()
    val countMap = mutableStateMapOf<String, Int>()

    /** barTab模式状态 */
    val isSeatNumberEnabled = mutableStateOf(false)
    /**
     * This is only read while isSeatNumberEnabled is true.
     */
    val seatNumber = mutableStateOf(0) // 座位号

    val cancelReason = mutableStateOf("")
    private val isConfirmEnabled = mutableStateOf(false)
    /** 数字键盘输入 */
    var payDialogState = mutableStateOf(CalculatorInputModel())
    var cancelDialogState = mutableStateOf(CalculatorInputModel())
    var errorDialogState = mutableStateOf(CalculatorInputModel())

    /** cart **/
    // 选中的购物车展示项
    var selectedCartItem by mutableStateOf<ShopCartModel?>(null)
    var selectedDishItem = mutableStateOf(DishesItem())

    // 判断点击编辑商品更新数据
    var shopCartModelEditSnapshot by mutableStateOf<ShopCartModel?>(null)

    lateinit var dishSetting: DishSettingModel

    private var loadJob: Job? = null

    private val isCancelEnabled = mutableStateOf(false) // 取消按钮是否可点击
    private val isSplitEnabled = mutableStateOf(false)
    private val isPaymentDialogShown = mutableStateOf(false)
    private val isCancelable = mutableStateOf(false)

    private val isRequestingCheckout = mutableStateOf(false)

    /** Pre-Auth 弹窗数据 */
    val preAuthDialogData = mutableStateOf<PreAuthResultDialogDataModel?>(null)

    /**
     * Starts true, so the list counts as loading until it is changed.
     */
    private val isDishListLoading = mutableStateOf(true)

    // 编辑商品状态
    private var editingState = mutableStateOf(false)

    fun getAllDishes(): MutableList<DishModelEntity>{
        return allDishes
    }
    fun getDishListLoaded(): MutableState<Boolean>{
        return editingState
    }

    fun getTipEnabled(): MutableState<Boolean>{
        return isRequestingCheckout
    }
    fun addDishToCart(
        selectedDish: DishModelEntity,
        cartList: MutableList<ShopCartModel>
    ): Long {
        // A new line starts with quantity 1 and SKU attribute 0. The seat is recorded only while
        // seat numbers are enabled, otherwise null.
        val shopCartModel1 = ShopCartModel(
            saleNum = mutableStateOf(1),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(0),
            seatNumber = if(isSeatNumberEnabled.value) seatNumber.value.toString() else null
        )
        modifierAddOnsOptionList(selectedDish).forEach {
            val key: String = it.id
            shopCartModel1.selectExtraOptionMap[key] = mutableStateListOf()
            // 判断所有选项是否是必选的
            if (it.choose_limit.min_choose == 1){
                // Groups with min_choose == 1 get their first in-stock value preselected with
                // quantity 1. The labelled return stops at that first hit. If nothing is in stock,
                // the list stays empty.
                run loop@{
                    it.values?.forEachIndexed { index, i ->
                        if (i.stock_status == "in_stock") {
                            (shopCartModel1.selectExtraOptionMap[key] as SnapshotStateList<Pair<Int, Int>>?)?.add(Pair(index, 1))
                            return@loop
                        }
                    }
                }
            }
        }

        // This repeats the same preselection for the needing map. It walks the same groups, so
        // both maps end up with identical keys and defaults.
        modifierAddOnsOptionList(selectedDish).forEach {
            val key: String = it.id
            shopCartModel1.selectExtraNeedingMap[key] = mutableStateListOf()
            // 判断所有选项是否是必选的
            if (it.choose_limit.min_choose == 1){
                run loop@{
                    it.values?.forEachIndexed { index, i ->
                        if (i.stock_status == "in_stock") {
                            (shopCartModel1.selectExtraNeedingMap[key] as SnapshotStateList<Pair<Int, Int>>?)?.add(Pair(index, 1))
                            return@loop
                        }
                    }
                }
            }
        }

        // With seat numbers on, a line matches only when both dish and seat agree, so one dish can
        // sit on several lines, one per seat. With seat numbers off, the dish alone decides.
        val matchedList = cartList.filter { if (isSeatNumberEnabled.value) { (it.dishModel == selectedDish && it.seatNumber == shopCartModel1.seatNumber) } else {it.dishModel == selectedDish} }
        val cardListSize = matchedList.size
        val totalPrice = when {
            // The new line is appended only when no matching line exists, and the total then
            // includes it.
            cardListSize == 0 -> {
                // 加入购物车
                cartList.add(shopCartModel1)
                getTotalPrice(cartList)
            }
            else -> {
                // Bump the matched entry's count only to price the cart as if one more were added,
                // then restore it. The cart itself is left unchanged, and the returned total is a
                // projection, e.g. 2 in cart at 500 gives 1500.
                matchedList[0].saleNum.value += 1
                val totalPrice = getTotalPrice(cartList)
                matchedList[0].saleNum.value -= 1
                totalPrice
            }
        }
        return totalPrice
    }

    fun getDishListState(): SnapshotStateList<DishModelEntity> {
        return this.dishListState
    }

    fun getPayButtonEnabled(): MutableState<Boolean> {
        return this.isCancelable
    }

    fun getConfirmEnabled(): MutableState<Boolean> {
        return this.isConfirmEnabled
    }


    fun updateCartItem(
        cartList: MutableList<ShopCartModel>
    ): Long {
        // Stays 0 when no cart item is selected.
        var totalPrice = 0L
        val currentExtraSelected = selectedCartItem
        if(currentExtraSelected != null) {
            // A count of zero or less returns 0 and leaves the cart untouched.
            if(currentExtraSelected.saleNum.value <= 0){
                return 0
            }
            if (shopCartModelEditSnapshot != null) {
                // The copy is given fresh state holders so the edited line shares no count, maps
                // or SKU list with the snapshot. Its seatNumber becomes "".
                shopCartModelEditSnapshot?.let { currentExtra ->
                    val newExtra = currentExtra.copy(
                        saleNum = mutableStateOf(0),
                        selectExtraOptionMap = mutableMapOf(),
                        selectExtraNeedingMap = mutableMapOf(),
                        selectSkuAttributes = mutableStateListOf(),
                        weight = mutableStateOf(""),
                        remark = mutableStateOf("1"),
                        manual = mutableStateOf(""),
                        seatNumber = ""
                    )

                    newExtra.saleNum.value = currentExtraSelected.saleNum.value
                    newExtra.selectExtraOptionMap.clear()
                    newExtra.selectExtraOptionMap.putAll(currentExtraSelected.selectExtraOptionMap)
                    newExtra.selectExtraNeedingMap.clear()
                    newExtra.selectExtraNeedingMap.putAll(currentExtraSelected.selectExtraNeedingMap)
                    newExtra.selectSkuAttributes.clear()
                    currentExtraSelected.selectSkuAttributes.forEach { newExtra.selectSkuAttributes.add(it) }
                    newExtra.openPrice = currentExtraSelected.openPrice
                    // Weight and remark are taken as the selected item's own state objects, not
                    // copies.
                    newExtra.weight = currentExtraSelected.weight
                    newExtra.remark = currentExtraSelected.remark
                    // The snapshot's line is swapped out for the rebuilt one, which moves that
                    // line to the end of the cart.
                    cartList.remove(currentExtra)
                    cartList.add(newExtra)


                    totalPrice = getTotalPrice(cartList)
                }
            } else {
                // Without an edit snapshot, the selected item is appended as its own line, even if
                // a matching line already exists.
                cartList.add(currentExtraSelected)
                totalPrice = getTotalPrice(cartList)
            }
        }
        return totalPrice
    }

    // 设置商品列表
    private fun getDishList(dishList: List<DishModelEntity>) {
        viewModelScope.launch {
            // payingState is false while the list is swapped and set true once the dish list is
            // rebuilt.
            payingState.value = false
            // An empty list clears the full list and the shown list too, instead of filtering.
            if (dishList.isEmpty()) {
                dishes.clear()
                allDishes.clear()
                dishListState.clear()
            } else {
                dishes.clear()
                dishes.addAll(dishList)
                this@OrderBaseViewModel.filterDishes()
            }
            payingState.value = true
            stateStore.g(false)
            setPageLoading(false)
        }
    }

    fun getCancelEnabled(): MutableState<Boolean> {
        return isCancelEnabled
    }

    fun getSplitEnabled(): MutableState<Boolean> {
        return isSplitEnabled
    }

    fun isDishLoading(): Boolean {
        return loadingDishes
    }

    fun getPaymentDialogShown(): MutableState<Boolean> {
         return isPaymentDialogShown
    }

    fun isReadOnly(): Boolean {
        return isPreAuthPending
    }

    fun updateBarTabInfo(
        orderDetailModel: OrderDetailModel?,
    ) {
        viewModelScope.launch {
            // 加载BarTabSetting（异步操作）
            val shopId = ShopUtil.getShopId2(shopRepository)

            // barTabSetting changes only on success. On failure it keeps its previous value.
            val result = barTabRepository.getBarTabSetting(shopId)
            result.onSuccess {
                barTabSetting.value = it
            }

            // Cleared on every call, so a null order or a missing bar_tab_info leaves the list
            // empty.
            preAuthList.clear()
            if (orderDetailModel != null) {
                val barTabInfo = orderDetailModel.bar_tab_info
                if (barTabInfo != null) {
                    // 保存barTabId
                    setPendingPayId(orderDetailModel.bar_tab_id ?: "")
                    errorMessage.value = barTabInfo.customer_name ?: ""
                    barTabInfo.pre_auth_list?.let {
                        preAuthList.addAll(it)
                    }
                }
            }
        }
    }

    fun getStateStore(): h_2 {
        return stateStore
    }

    fun getDishLoading(): MutableState<Boolean> {
        return isDishListLoading
    }

    // 重置处理结果
    fun resetProcessing() {
        // cancelPending is only reset while holding stateLock.
        synchronized(stateLock) {
            cancelPending = false
        }
    }
}
