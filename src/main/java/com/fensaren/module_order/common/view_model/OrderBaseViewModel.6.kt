package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.common.model.ShopCartModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.MoneyFormatter
import order.detail.state.OrderDetailState
import tipstate.ExpiredTipState
import java.util.concurrent.atomic.AtomicInteger

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    private lateinit var currentShopCart: ShopCartModel

    private var isProcessing = false

    private var refreshJob: Job? = null

    private lateinit var deJaVooManager: DeJaVooManager

    private lateinit var checkoutRepository: CheckoutRepository

    private lateinit var categoryList: SnapshotStateList<NewDishCategoryEntity>

    private lateinit var showDishList: MutableState<Boolean>

    private lateinit var searchText: MutableState<String>

    private lateinit var dishListState: SnapshotStateList<DishModelEntity>

    private lateinit var seatCount: MutableState<Int>

    private lateinit var selectedNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>>

    private lateinit var errorMessage: MutableState<String>

    private lateinit var dishQuantities: SnapshotStateMap<String, Int>

    private lateinit var cartItems: SnapshotStateList<ShopCartModel>

    private lateinit var guestCount: MutableState<Int?>

    private lateinit var isSubmitting: MutableState<Boolean>

    private lateinit var loadState: MutableState<LoadState>

    private lateinit var showPayDialog: MutableState<Boolean>

    private lateinit var showCancelDialog: MutableState<Boolean>

    private lateinit var selectedCartItem: MutableState<ShopCartModel?>

    private lateinit var saleNumText: MutableState<String>

    private lateinit var showTipDialog: MutableState<Boolean>

    private lateinit var tipText: MutableState<String>

    private lateinit var tipAmountCents: MutableState<Long>

    private lateinit var displayPrice: MutableState<String>

    private var loadJob: Job? = null

    private lateinit var customerSession: ExpiredTipState

    private lateinit var attributeText: MutableState<String>

    private lateinit var barTabSetting: MutableState<Boolean>

    private lateinit var seatNumber: MutableState<Int?>

    private lateinit var orderSaver: OrderDetailState

    private lateinit var orderDetail: MutableState<OrderDetailModel>
    private lateinit var tipSetting: MutableState<BarTabSettingModel>

    private lateinit var isAutoPay: MutableState<Boolean>

    private lateinit var isPayEnabled: MutableState<Boolean>

    private lateinit var cashierName: MutableState<String>

    private lateinit var preAuthItems: List<PreAuthListItemModel>

    private lateinit var isPreAuthLoading: MutableState<Boolean>

    private lateinit var preAuthMessage: MutableState<String>

    private lateinit var isDeJaVooConnectedState: MutableState<Boolean>

    private lateinit var showPreAuthDialog: MutableState<Boolean>

    private lateinit var payResultState: MutableState<Any?>

    private lateinit var cancelResultState: MutableState<Any?>

    private var payState: PayState = PayState.IDLE

    private lateinit var extraList: SnapshotStateList<ExtraModel>
    private lateinit var extraModels: SnapshotStateList<ExtraModel>

    enum class PayState {
        IDLE, PAYING, CANCELLING
    }

    fun removeInvalidSeatCarts() {
        // Walks backwards because removeFromCart removes from cartItems. Walking forwards would
        // skip the item after each removal.
        for (i in cartItems.size - 1 downTo 0) {
            val cart = cartItems[i]
            val seat = cartItems[i].seatNumber ?: ""
            if (seat.isNotEmpty()) {
                // Throws NumberFormatException if a seat number is not numeric. A null guest count
                // counts as 1, so with 2 guests a cart on seat "3" is dropped.
                val seatCount = Integer.parseInt(seat)
                if (seatCount > (guestCount.value ?: 1)) {
                    removeFromCart(cart)
                    if (getGroupedCarts().containsKey(seat)) {
                        getGroupedCarts().remove(seat)
                    }
                }
            }
        }
    }

    private val stateLock = Any()

    /**
     * Refuses a second cancel, and refuses to cancel while a payment started by startPayment is in
     * flight, since that sets cancelPending together with PAYING.
     */
    fun tryStartCancel(): Boolean {
        synchronized(stateLock) {
            if (payState == PayState.CANCELLING) return false
            if (payState == PayState.PAYING && cancelPending) return false
            payState = PayState.CANCELLING
            return true
        }
    }

    fun getCustomerSession(): ExpiredTipState {
        return customerSession
    }

    // Request id pattern
    private val requestCounter = AtomicInteger(0)


    private var cancelPending = false

    fun getCashierName(): MutableState<String> = cashierName

    // Synchronized method for checking and updating payment state
    fun startPayment(): Int? {
        // Changes payState and cancelPending under stateLock, so tryStartCancel never sees one
        // updated without the other.
        synchronized(stateLock) {
            // In case of cancel command, it will reject
            if (payState == PayState.CANCELLING) return null
            payState = PayState.PAYING
            cancelPending = true
        }
        // The returned id is the counter's current value. cancelPaymentJob increments it, so an id
        // captured before a cancel no longer matches the counter afterwards.
        return requestCounter.get()
    }

    fun getNeedingExtras(): SnapshotStateList<ExtraModel> {
        return extraModels
    }

    fun getAutoPayState(): MutableState<Boolean> {
        return isAutoPay
    }

    open fun launchRefresh() {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            saveOrder()
        }
    }

    open fun saveOrder() {
        orderSaver.cartItems = cartItems
        orderSaver.orderStatus = errorMessage.value
    }

    fun getSelectedOptionExtras(): SnapshotStateList<ExtraModel> {
        return extraList
    }

    fun getIsSettingOpen(): MutableState<Boolean> {
        return isPayEnabled
    }

    /** 按座位重新分组，如果不是座位就清空
     *  如果是座位号大于数量，取消显示，选中第一个座位
     */
    fun rebuildSeatCarts() {
        // Seat groups exist only in bar-tab mode and while not processing. Otherwise every group
        // is dropped.
        if (barTabSetting.value && isProcessing.not()) {
            // Lists are emptied but their keys are kept, so seats with no items stay as groups.
            // Items with no seat are grouped under "".
            getGroupedCarts().forEach { (_, items) ->
                items.clear()
            }
            cartItems.forEach { item ->
                val seat = item.seatNumber ?: ""
                if (getGroupedCarts().containsKey(seat)) {
                    // 存在分组
                    getGroupedCarts()[seat]?.add(item)
                } else {
                    // 不存在分组，新建
                    getGroupedCarts()[seat] = mutableListOf(item)
                }
            }
            //重新生成空座位的空集合
            for (i in 1..(guestCount.value ?: 1)) {
                if (getGroupedCarts().containsKey("$i").not()) {
                    getGroupedCarts()["$i"] = mutableListOf()
                }
            }
            //检查可见座位是否被减少
            if ((seatNumber.value ?: 1) > (guestCount.value ?: 1)) {
                // If 4 guests drop to 2 while seat 4 is selected, the selection falls back to seat
                // 1.
                seatNumber.value = 1
            }
        } else {
            getGroupedCarts().clear()
        }
    }

    fun cancelPaymentJob() {
        // The counter is bumped before the job is cancelled, so any result checked against an
        // older id from startPayment is already stale.
        requestCounter.incrementAndGet()
        loadJob?.cancel()
        loadJob = null
    }


    fun getSeatCount(): MutableState<Int> {
        return seatCount
    }

    fun getSelectedSeat(): MutableState<String> {
        return saleNumText
    }

    fun updateAttributeText() {
        getSelectedCartItem()?.let { cartModel ->
            val dishModel = cartModel.dishModel
            val attributes = StringBuilder()

            if (!dishModel.sku_list.isNullOrEmpty() && dishModel.spec_type != "single") {
                // Only the first selected SKU attribute is used, as an index into sku_list.
                val skuIndex = cartModel.selectSkuAttributes.getOrNull(0)?.toInt()
                if (skuIndex != null) {
                    val specName = dishModel.sku_list!!.getOrNull(skuIndex)?.spec?.name
                    attributes.append(specName).append(",")
                }
            }



            // The dish's own add-ons are listed first. Global entries with the same id are then
            // skipped so no value is named twice.
            val optionAddOns = cartModel.dishModel.modifierAddOnsOptionList()
            optionAddOns.forEach { addOn ->
                if (cartModel.selectExtraOptionMap.containsKey(addOn.id)) {
                    cartModel.selectExtraOptionMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }
            }

            val options =
                extraList.filter { option -> optionAddOns.none { it.id == option.id } }
            options.forEach { addOn ->
                if (cartModel.selectExtraOptionMap.containsKey(addOn.id)) {
                    cartModel.selectExtraOptionMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }

            }

            val needingAddOns = cartModel.dishModel.modifierAddOnsNeedingList()
            needingAddOns.forEach { addOn ->
                if (cartModel.selectExtraNeedingMap.containsKey(addOn.id)) {
                    cartModel.selectExtraNeedingMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }
            }

            val needings =
                extraModels.filter { option -> needingAddOns.none { it.id == option.id } }
            needings.forEach { addOn ->
                if (cartModel.selectExtraNeedingMap.containsKey(addOn.id)) {
                    cartModel.selectExtraNeedingMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }
            }


            // Drops the trailing comma, e.g. "Large,No ice," becomes "Large,No ice".
            attributeText.value = if (attributes.isBlank()) "" else attributes.deleteCharAt(
                attributes.lastIndex
            ).toString()
        }
    }

    fun updateDisplayPrice(openPrice: MutableState<String>) {
        if (openPrice.value.isEmpty()) {
            displayPrice.value = ""
            return
        }
        // The text is read as cents. Non-numeric input formats as 0, and empty input clears the
        // display.
        val cents = openPrice.value.toLongOrNull() ?: 0L
        displayPrice.value = MoneyFormatter.formatNumber(cents)
    }

    /**
     * Get extra related information
     */
    fun loadExtraOptions(refresh: Boolean) {
        viewModelScope.launch {
            // The loading state is shown only on a first load, so a refresh over existing data
            // does not flash it.
            if (getSelectedOptionExtras().isEmpty() && getNeedingExtras().isEmpty()) {
                getLoadState().value = LoadState.Loading
            }
            val result1 = withContext(Dispatchers.IO) {
                // Each fetch is wrapped on its own, so a failed options fetch does not stop the
                // needing fetch.
                runCatching {
                    checkoutRepository.fetchExtraOptions(refresh)
                }
            }
            val result2 = withContext(Dispatchers.IO) {
                runCatching {
                    checkoutRepository.fetchExtraNeeding(refresh)
                }
            }
            // Clearing waits until both fetches finish, so old data stays visible meanwhile. A
            // failed fetch leaves its list empty.
            getSelectedOptionExtras().clear()
            getOptionNameMap().clear()
            getExtraOptionMap().clear()

            getNeedingExtras().clear()
            getExtraNameMap().clear()
            getExtraNeedingMap().clear()

            if (result1.isSuccess) {
                result1.getOrNull()?.forEachIndexed { index, item ->
                    getSelectedOptionExtras().add(item)

                    // The key is the item index plus the value count of all earlier items. If item
                    // 0 has 3 values, item 1 is keyed 1 + 3 = 4.
                    val hasSize = getExtraOptionMap().values.fold(0) { acc, i -> acc + i.size }
                    getOptionNameMap()[index + hasSize] = item.id
                    getExtraOptionMap()[item.id] = item.values ?: emptyList()
                    if (getDiscountCode().value.isEmpty()) getDiscountCode().value = item.id
                }
            }
            if (result2.isSuccess) {
                result2.getOrNull()?.forEachIndexed { index, item ->
                    getNeedingExtras().add(item)
                    val hasSize = getExtraNeedingMap().values.fold(0) { acc, i -> acc + i.size }
                    getExtraNameMap()[index + hasSize] = item.id
                    getExtraNeedingMap()[item.id] = item.values ?: emptyList()
                    if (getTipAmount().value.isEmpty()) getTipAmount().value = item.id
                }
            }
            // Marked completed even when both fetches failed.
            getLoadState().value = LoadState.Completed
        }
    }

    fun getSelectedCartItem(): ShopCartModel? {
        return selectedCartItem.value
    }

    open fun removeFromCart(shopCartModel: ShopCartModel) {
        if (shopCartModel.saleNum.value != 0) {
            // With no recorded quantity, the count starts from saleNum: saleNum 2 gives 0, and a
            // recorded 5 gives 3. A zero saleNum still subtracts 1.
            dishQuantities[shopCartModel.dishModel.id] =
                (dishQuantities[shopCartModel.dishModel.id] ?: shopCartModel.saleNum.value) - shopCartModel.saleNum.value
        } else {
            dishQuantities[shopCartModel.dishModel.id] =
                (dishQuantities[shopCartModel.dishModel.id] ?: shopCartModel.saleNum.value) - 1
        }
        cartItems.remove(shopCartModel)
        // Seat groups are rebuilt and the order saved after every single removal.
        rebuildSeatCarts()
        launchRefresh()
    }
}
