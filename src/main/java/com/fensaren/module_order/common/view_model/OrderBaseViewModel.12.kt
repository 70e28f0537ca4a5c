package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.GiftCardSetting
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.common.model.ShopCartModel
import ext.isTrue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import order.detail.state.OrderDetailState

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    lateinit var errorMessage2: MutableState<String>

    var loading: Boolean by mutableStateOf(false)

    lateinit var errorMessage3: MutableState<String>

    // extra
    lateinit var extraList: SnapshotStateList<ExtraModel>
    lateinit var extraModels: SnapshotStateList<ExtraModel>

    lateinit var discountCode: MutableState<String>

    lateinit var selectedNeedingId: MutableState<String>

    // 客户信息
    lateinit var customerName: MutableState<String>

    // 点单相关
    lateinit var currentCartItem: MutableState<ShopCartModel>

    lateinit var cartItems: SnapshotStateList<ShopCartModel>

    val groupedCarts: SnapshotStateMap<String, List<ShopCartModel>> by lazy { mutableStateMapOf() }

    var currentCart: ShopCartModel? = null

    lateinit var confirmVisible: MutableState<Boolean>

    lateinit var isCartVisible: MutableState<Boolean>
    lateinit var isCheckoutEnabled: MutableState<Boolean>

    lateinit var dishLoading: MutableState<Boolean>
    lateinit var errorVisible: MutableState<Boolean>
    var pendingItem: ShopCartModel? by mutableStateOf(null)

    /* -------------------- 编辑对话框 -------------------- */
    var editingCartModel: ShopCartModel? = null                 // 正在编辑的购物车项

    lateinit var barTabId: MutableState<String>
    lateinit var attributeText: MutableState<String>
    lateinit var barTabSetting: MutableState<BarTabSettingModel?>
    lateinit var orderSaver: OrderDetailState

    lateinit var alertVisible: MutableState<Boolean>

    var barTabIdFallback: String? = null

    var onRetryCallback: () -> Unit = {}
    var isProcessing: Boolean = false
    var isPreAuthPending: Boolean = false

    var cancelCallback: OfflinePayInfo? = null

    lateinit var orderDetail: MutableState<OrderDetailModel?>
    lateinit var paxPayingModel: PaxEcrPayingModel
    lateinit var barTabAmount: MutableState<Long>

    // ----------------- 状态机 / 互斥 -----------------
    lateinit var payState: PayState
    lateinit var stateLock: Any
    lateinit var barTabStatusState: MutableState<String>

    lateinit var preAuthItems: List<PreAuthListItemModel>
    var loadJob: Job? = null

    var afterIncreasePreAuthOperation: BarTabAfterIncreasePreAuthOperationModel? = null
    var isCancelling = false

    lateinit var isDeJaVooConnected: MutableState<Boolean>
    var deJaVooManager: DeJaVooManager? = null

    // ---------------- PreAuth 结果 Dialog ----------------
    lateinit var barTabPreAuthResult: MutableState<PreAuthResultDialogDataModel?>
    lateinit var isBarTabSettled: MutableState<Boolean>

    lateinit var confirmDialogVisible: MutableState<Boolean>

    lateinit var calcState: MutableState<Boolean>
    lateinit var isPaymentPending: MutableState<Boolean>
    lateinit var barTabCode: MutableState<String>

    var preAuthInProgress: Boolean by mutableStateOf(false)
    var cancelInProgress: Boolean by mutableStateOf(false)
    var paymentInProgress: Boolean by mutableStateOf(false)
    var refundInProgress: Boolean by mutableStateOf(false)
    var giftCardSetting: GiftCardSetting? by mutableStateOf(null)

    lateinit var requestCounter: AtomicInteger

    /**
     * True only when the amount is positive and at least one pre-auth item is neither "void" nor
     * "capture". Reading preAuthItems before it is assigned throws.
     */
    fun hasOpenPreAuth(barTabPreAuthAmount: Long): Boolean {
        return barTabPreAuthAmount > 0 && preAuthItems
            .filterNot { it.status == "void" || it.status == "capture" }
            .isNotEmpty()
    }

    fun copySelectExtraMap(
        allExtra: Map<String, List<ExtraNeedingValue>>,
        selectExtraMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): Map<String, SnapshotStateList<Pair<Int, Int>>> {
        // Only keys from allExtra are kept. Selections under other keys are dropped, and keys with
        // no selection get an empty list.
        val newMap = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
        allExtra.entries.forEach { entry ->
            if (selectExtraMap[entry.key] != null) {
                // A fresh state list holds the copied pairs, so editing the copy leaves the source
                // list unchanged.
                val selectList = mutableStateListOf<Pair<Int, Int>>().apply {
                    selectExtraMap[entry.key]?.let { addAll(it) }
                }
                newMap[entry.key] = selectList
            } else {
                newMap[entry.key] = mutableStateListOf()
            }
        }
        return newMap
    }

    fun countSelectedExtra(model: ExtraModel, selectExtraMap: Map<String, SnapshotStateList<Pair<Int, Int>>>): Int {
        // Counts selected pairs for this extra, or 0 when the id has no entry.
        return selectExtraMap[model.id]?.size ?: 0
    }

    /**
     * Only runs if this view model is added as an observer of the owner's lifecycle.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        bindDeJaVooManager(owner)
    }

    /**
     * Returns the held instance itself, so changes to the result also change currentCartItem's
     * model.
     */
    fun getEditingCartSnapshot(): ShopCartModel {
        val item = currentCartItem.value
        return item
    }

    // 购物车非空，或分组购物车非空且每组都有商品
    fun hasCartItems(): Boolean {
        // all() is true on an empty map, so the isNotEmpty check stops an empty groupedCarts from
        // counting as having items. One empty group makes the grouped side false.
        return cartItems.isNotEmpty() ||
                (groupedCarts.isNotEmpty() && groupedCarts.values.all { it.size > 0 })
    }

    fun applyExtraSelections(
        shopCartModel: ShopCartModel,
        selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
        selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ) {
        // 处理普通多选，把选中的option更新到购物车项
        selectExtraOptionMap.forEach { selectEntry ->
            val selectCacheState = shopCartModel.selectExtraOptionMap[selectEntry.key]
            // Reusing the existing list keeps its instance, so anything holding that list sees the
            // new selection. Cart keys missing from the incoming map are left untouched.
            if (selectCacheState != null) {
                selectCacheState.clear()
                selectEntry.value?.let { selectCacheState.addAll(it) }
            } else {
                // The caller's list itself is stored, not a copy, so later changes to it also
                // change the cart item.
                shopCartModel.selectExtraOptionMap[selectEntry.key] = selectEntry.value
            }
        }

        // 重建不属于菜品配料、且有选中项的额外option列表
        shopCartModel.otherExtraOptionList.clear()
        // This must run after the option map is applied, because the filter reads the updated
        // selections. Ids already among the dish's own options are left out so they are not listed
        // twice.
        shopCartModel.otherExtraOptionList.addAll(extraList.filter { extra ->
            shopCartModel.dishModel.modifierAddOnsOptionList().find { extra.id == it.id } == null &&
                    shopCartModel.selectExtraOptionMap.containsKey(extra.id) &&
                    shopCartModel.selectExtraOptionMap[extra.id]?.isNotEmpty().isTrue()
        })

        // 处理配料，把选中的quantity更新到购物车项
        selectExtraNeedingMap.forEach { selectEntry ->
            val selectCacheState = shopCartModel.selectExtraNeedingMap[selectEntry.key]
            if (selectCacheState != null) {
                selectCacheState.clear()
                selectEntry.value?.let { selectCacheState.addAll(it) }
            } else {
                shopCartModel.selectExtraNeedingMap[selectEntry.key] = selectEntry.value
            }
        }

        // 重建不属于菜品配料、且有选中项的额外配料列表
        shopCartModel.otherExtraNeedingList.clear()

        // This follows the needing-map update for the same reason. Dish-owned needings are left
        // out.
        shopCartModel.otherExtraNeedingList.addAll(extraModels.filter { extra ->
            shopCartModel.dishModel.modifierAddOnsNeedingList().find { extra.id == it.id } == null &&
                    shopCartModel.selectExtraNeedingMap.containsKey(extra.id) &&
                    shopCartModel.selectExtraNeedingMap[extra.id]?.isNotEmpty().isTrue()
        })
        // Called last, once both maps and both lists reflect the new selection.
        updateAttributeText()
    }

    // 拼接所有已选配料的名称，以逗号分隔
    fun buildExtraSummary(
        shopCartModel: ShopCartModel,
        selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
        selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): String {
        // Output order is dish options, then other extra options, then dish needings, then other
        // extras. Each pair's first value must be a valid index into that extra's values.
        val sb = StringBuilder()

        shopCartModel.dishModel.modifierAddOnsOptionList().forEach { option ->
            if (selectExtraOptionMap.containsKey(option.id)) {
                val selectList = selectExtraOptionMap[option.id]!!
                selectList.forEach {
                    sb.append(option.values!![it.first].name).append(",")
                }
            }
        }

        // Extras the dish already lists were handled above and are skipped here to avoid duplicate
        // names.
        extraList.filter { extra -> shopCartModel.dishModel.modifierAddOnsOptionList().find { it.id == extra.id } == null }
            .forEach { extra ->
            if (selectExtraOptionMap.containsKey(extra.id)) {
                val selectList = selectExtraOptionMap[extra.id]!!
                selectList.forEach {
                    sb.append(extra.values!![it.first].name).append(",")
                }
            }
        }

        shopCartModel.dishModel.modifierAddOnsNeedingList().forEach { need ->
            if (selectExtraNeedingMap.containsKey(need.id)) {
                val selectList = selectExtraNeedingMap[need.id]!!
                selectList.forEach {
                    sb.append(need.values!![it.first].name).append(",")
                }
            }
        }

        extraModels.filter { extraModel -> shopCartModel.dishModel.modifierAddOnsNeedingList().find { it.id == extraModel.id } == null }
            .forEach { extraModel ->
                if (selectExtraNeedingMap.containsKey(extraModel.id)) {
                    val selectList = selectExtraNeedingMap[extraModel.id]!!
                    selectList.forEach {
                        sb.append(extraModel.values!![it.first].name).append(",")
                    }
                }
            }

        // Removes the trailing comma, e.g. "Cheese,Onion," becomes "Cheese,Onion". With no
        // selections the result is "".
        return if (sb.isBlank()) ""
        else sb.deleteCharAt(sb.lastIndex).toString()
    }
}
