package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.getBarTabPreAuthAmount
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.GiftCardSetting
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import app.calculator.ui.CalculatorController
import app.common.util.MoneyFormatter
import app.common.util.NumberParser
import app.common.util.ShopUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    /** 购物车容器 */
    abstract var cartItems: SnapshotStateList<ShopCartModel>

    abstract val shopRepository: ShopRepository
    abstract val barTabRepository: BarTabRepository

    abstract val confirmVisible: MutableState<Boolean>

    /** 失败菜品列表 */
    abstract val failedDishes: List<FailedDishesItems>

    abstract var saleNumText: MutableState<String>

    abstract val amountCents: MutableState<Long>

    // ── BarTab 状态 ──────────────────
    abstract val barTabSetting: MutableState<Boolean>

    /** 座位号 */
    abstract val seatNumber: MutableState<Int>

    /** 订单详情 */
    abstract var orderDetail: MutableState<OrderDetailModel?>

    abstract var editingState: MutableState<Boolean>

    abstract var paxPayingModel: PaxEcrPayingModel?

    /** 无订单详情时使用的预授权金额 */
    abstract var barTabAmount: MutableState<Long>

    /** BarTab 状态 */
    abstract var barTabStatusState: MutableState<String>

    /** 无订单详情时使用的 bar tab id */
    abstract var barTabIdFallback: String?

    abstract val cancelDialogVisible: MutableState<Boolean>

    abstract val barTabPreAuthResult: MutableState<PreAuthResultDialogDataModel?>

    abstract val isBarTabSettled: MutableState<Boolean>

    abstract val isBarTabOrderConfirmed: MutableState<Boolean>

    /** 菜品 id → 购物车内数量 */
    abstract val dishQuantities: SnapshotStateMap<String, Int>

    var dishSetting: DishSettingModel? = null

    var cancelPending = false

    /** 标记支付已启动 */
    fun startPaying() {
        synchronized(stateLock) {
            payState = PayState.PAYING
            cancelPending = false
        }
    }

    var loadJob: Job? = null

    lateinit var calculatorState: MutableState<CalculatorInputModel>

    lateinit var deJaVooManager: DeJaVooManager

    /** 支付状态 */
    enum class PayState {
        IDLE,       // 空闲，未支付
        PAYING,     // 正在支付中
        CANCELLING  // 正在取消支付中
    }

    /** 支付状态锁，防止并发访问 */
    private val stateLock = Any()

    /** 当前支付状态 */
    private lateinit var payState: PayState

    /** 价格计算器弹窗 */
    lateinit var calculatorState2: MutableState<CalculatorInputModel>

    lateinit var dialogVisible2: MutableState<Boolean>

    /** Weight calculator state */
    lateinit var calculatorState4: MutableState<CalculatorInputModel>

    lateinit var extraList: SnapshotStateList<ExtraModel>
    lateinit var extraModels: SnapshotStateList<ExtraModel>

    /** Extra 选项/需求 Map */
    abstract val extraOptionMap: SnapshotStateMap<String, List<ExtraNeedingValue>>
    abstract val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>>

    abstract val errorMessage3: MutableState<String>
    abstract val discountCode: MutableState<String>
    abstract val currentTab: MutableState<Int>

    abstract val selectedNeedingId: MutableState<String>

    // ── 购物车预授权检查 (barTab 方法) ────────────────────────────────

    abstract val giftCardSettingState: MutableState<GiftCardSetting?>

    fun getGiftCardSetting(): GiftCardSetting? {
        return giftCardSettingState.value
    }

    fun getBalanceState(): MutableState<Long> {
        return amountCents
    }

    /**
     * 购物车内 bar tab 订单预授权检查
     * 订单总价 超过 预授权金额时, 弹提示 (每个 bar tab 只提醒一次)
     */
    suspend fun checkBarTabOrderPreAuth(totalPriceAfterAddToCart: Long): Boolean {
        // With an order detail that is not a bar tab (or whose tab status is "none"), no check is
        // made; without an order detail, the fallback tab id and status decide instead.
        if (!orderDetail.value.isBarTabOrder() || orderDetail.value?.bar_tab_info?.status == "none") {
            if (orderDetail.value != null) {
                return true
            }
            if (barTabIdFallback.isNullOrBlank() || barTabStatusState.value == "none") {
                return true
            }
        }

        val barTabID: String
        val preAuthAmount: Long
        if (orderDetail.value == null) {
            barTabID = barTabIdFallback ?: ""
            preAuthAmount = barTabAmount.value
        } else {
            barTabID = orderDetail.value?.bar_tab_id ?: ""
            preAuthAmount = orderDetail.value.getBarTabPreAuthAmount()
        }

        // Without an order detail the unpaid total counts as 0, so only the new total is compared
        // with barTabAmount.
        val unpaidAmount = orderDetail.value?.fare?.unpaid_total ?: 0L

        // Equal to the pre-auth amount still passes. Example: unpaid 3000 + new 2500 = 5500
        // against a pre-auth of 5000 goes on to the reminder.
        if (unpaidAmount + totalPriceAfterAddToCart <= preAuthAmount) {
            return true
        }

        // 已提醒过该 bar tab → 直接放行
        if (barTabRepository.hasRemindExcessPreAuthAmountCache(
                ShopUtil.getShopId2(shopRepository),
                barTabID,
            ) == true
        ) {
            return true
        }
        // The reminder is recorded before returning false, so the next call for the same tab
        // passes without another prompt.
        editingState.value = true
        barTabRepository.addRemindExcessPreAuthAmountCache(
            ShopUtil.getShopId2(shopRepository),
            barTabID
        )
        // False tells the caller the total exceeds the pre-auth amount and the prompt should be
        // shown.
        return false
    }

    var onDismissCallback: (() -> Unit)? = null

    /**
     * Runs in viewModelScope, so the payment coroutine is cancelled when the ViewModel is cleared.
     */
    fun startPayment(request: PaymentRequest) {
        viewModelScope.launch {
            processPayment(request)
        }
    }

    /**
     * 计算加入购物车后的总价并做预授权检查，同时记录确认后要执行的操作
     */
    suspend fun addDishToCart(
        isSingleSpec: Boolean,
        selectedDish: DishModelEntity?,
        cartList: List<ShopCartModel>,
    ): Boolean {
        // This value goes to the pre-auth check; a single-spec add with no dish checks 0, so only
        // the unpaid total counts.
        val unitPrice = if (isSingleSpec) {
            if (selectedDish != null) {
                addDishToCart(selectedDish, cartList)
            } else {
                0L
            }
        } else {
            updateCartItem(cartList)
        }

        // The callback is stored whatever the pre-auth result, so confirming the prompt can still
        // run the add.
        onDismissCallback = if (isSingleSpec) {
            DishAddAction(selectedDish, this)
        } else {
            { syncCartSelection() }
        }

        return checkBarTabOrderPreAuth(unitPrice)
    }

    /**
     * 把待加入的条目写入购物车。
     * - 有正在编辑的条目 → 用待加入条目的内容覆盖它
     * - 否则 → 添加新条目
     */
    fun syncCartSelection() {
        val pendingState = getSelectedCartItem()
        // A pending item with a quantity of 0 or less is dropped, but the pending slot is still
        // cleared below.
        if (pendingState != null && pendingState.saleNum.value > 0) {
            if (getEditingCartSnapshot() != null) {
                val editing = getEditingCartSnapshot()
                if (editing != null) {
                    // The edited item's old quantity is swapped for the new one. Example: 5 in
                    // map, editing had 2, pending has 3, giving 6.
                    dishQuantities[pendingState.dishModel.id] = (dishQuantities[pendingState.dishModel.id] ?: 0) - editing.saleNum.value + pendingState.saleNum.value

                    editing.saleNum.value = pendingState.saleNum.value
                    editing.selectExtraOptionMap.clear()
                    editing.selectExtraOptionMap.putAll(pendingState.selectExtraOptionMap)
                    editing.otherExtraOptionList.clear()
                    // Keeps only extras that are not among the dish's own modifier options and
                    // that have at least one selection.
                    editing.otherExtraOptionList.addAll(
                        extraList
                            .filter { extra -> extra.id !in pendingState.dishModel.modifierAddOnsOptionList().map { it.id } }
                            .filter { extra -> pendingState.selectExtraOptionMap[extra.id]?.isNotEmpty() == true },
                    )
                    editing.selectExtraNeedingMap.clear()
                    editing.selectExtraNeedingMap.putAll(pendingState.selectExtraNeedingMap)
                    editing.otherExtraNeedingList.clear()
                    editing.otherExtraNeedingList.addAll(
                        extraModels
                            .filter { extra -> extra.id !in pendingState.dishModel.modifierAddOnsNeedingList().map { it.id } }
                            .filter { extra -> pendingState.selectExtraNeedingMap[extra.id]?.isNotEmpty() == true },
                    )
                    editing.selectSkuAttributes.clear()
                    pendingState.selectSkuAttributes.forEach { editing.selectSkuAttributes.add(it) }
                    editing.openPrice = pendingState.openPrice
                    editing.weight = pendingState.weight
                    editing.isTakeAway = pendingState.isTakeAway
                    editing.remark = pendingState.remark
                }
            } else {
                // 添加场景
                dishQuantities[pendingState.dishModel.id] =
                    (dishQuantities[pendingState.dishModel.id] ?: 0) + pendingState.saleNum.value
                cartItems.add(pendingState)
                // The seat number is set only on newly added items; edited items keep theirs.
                if (barTabSetting.value) {
                    pendingState.seatNumber = seatNumber.value.toString()
                }
            }
        }
        // These steps run even when nothing was written, so the pending item and typed quantity
        // never linger.
        setPendingItem(null)
        saleNumText.value = ""
        rebuildSeatCarts()
        launchRefresh()
    }

    fun clearSearch() {
        errorMessage3.value = ""
    }

    // ── Calculator ─────────────────────────────────────────

    /** 把金额写入价格计算器 */
    fun applyPriceInput(value: Long) {
        val calculatorOutputModel = calculatorState2.value.calculatorOutputModel
        val activityCalculatorModel = calculatorOutputModel.value
        activityCalculatorModel.formatShowText(value)

        val showText = activityCalculatorModel.showText.value
        // Formatted text with a decimal separator is parsed back to its real value; otherwise the
        // raw value is stored.
        if (showText.contains(MoneyFormatter.decimalSeparator)) {
            val numberResult =
                NumberParser.parseNumber(activityCalculatorModel.showText.value)
            activityCalculatorModel.calculatorValue.value = numberResult.realValue.toString()
            // For a leading zero, decimalPosition drops by the index of the first non-zero integer
            // digit plus one. Example: integer part "0" gives -1, so no change.
            if (activityCalculatorModel.showText.value.startsWith("0")) {
                val firstInt =
                    activityCalculatorModel.showText.value.substringBefore(MoneyFormatter.decimalSeparator)
                        .indexOfFirst { it != '0' }
                activityCalculatorModel.decimalPosition.value -= (firstInt + 1)
            }
            // diffMoney holds the gap between the given value and what the calculator computes
            // from its own state.
            activityCalculatorModel.diffMoney = value - CalculatorController.calculateValue(activityCalculatorModel)
        } else {
            activityCalculatorModel.calculatorValue.value = value.toString()
        }
        // Marks the text as freshly selected in the price calculator.
        calculatorState2.value.firstSelect = true
    }

    fun getOrderDetailState(): MutableState<OrderDetailModel?> {
        return orderDetail
    }

    /** 把重量写入重量计算器 */
    fun applyWeightInput(value: Long) {
        val calculatorOutputModel = calculatorState4.value.calculatorOutputModel
        val activityCalculatorModel = calculatorOutputModel.value
        activityCalculatorModel.formatWeightShowText(value)

        val showText = activityCalculatorModel.showText.value
        // Same steps as applyPriceInput, but parsed with the weight decimal places.
        if (showText.contains(MoneyFormatter.decimalSeparator)) {
            val numberResult = NumberParser.parseNumber(
                activityCalculatorModel.showText.value,
                decimalPlaces = MoneyFormatter.weightDecimalPlaces,
            )
            activityCalculatorModel.calculatorValue.value = numberResult.realValue.toString()
            if (activityCalculatorModel.showText.value.startsWith("0")) {
                val firstInt =
                    activityCalculatorModel.showText.value.substringBefore(MoneyFormatter.decimalSeparator)
                        .indexOfFirst { it != '0' }
                activityCalculatorModel.decimalPosition.value -= (firstInt + 1)
            }
            activityCalculatorModel.diffMoney = value - CalculatorController.calculateValue(activityCalculatorModel)
        } else {
            activityCalculatorModel.calculatorValue.value = value.toString()
        }
        calculatorState4.value.firstSelect = true
    }

    // ── Extra 选择 ────────────────────────────

    /** 按列表位置更新选中的 Extra (每个 Extra 占两行) */
    fun updateSelectedExtra(index: Int) {
        // Each extra spans two rows, so row 5 maps to extra 2; positions outside the list are
        // ignored. Tab 0 sets discountCode from extraList, other tabs set selectedNeedingId from
        // extraModels.
        if (currentTab.value == 0) {
            (index / 2).takeIf { it in 0 until extraList.size }
                ?.let { discountCode.value = extraList[it].id }
        } else {
            (index / 2).takeIf { it in 0 until extraModels.size }
                ?.let { selectedNeedingId.value = extraModels[it].id }
        }
    }

    // ── 通用方法 (reset) ────────────────────────────────────────────
    /** 重置状态 */
    open fun reset() {
        cartItems.clear()
        dishQuantities.clear()
        // Reset shows the confirm view again rather than hiding it.
        confirmVisible.value = true
        // Grouped carts are only cleared when the bar tab setting is on.
        if (barTabSetting.value) {
            getGroupedCarts().clear()
        }
        launchRefresh()
    }
}
