package com.fensaren.module_order.common.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import app.database.dao.DishCategoryCache
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import drarador.ElectronicScaleState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    private var barTabIdFallback: String? = null
    private var onRetryCallback: (() -> Unit)? = null
    private var dishSetting: DishSettingModel? = null
    private var initialized = false
    private var loadJob: Job? = null
    private var preAuthJob: Job? = null
    lateinit var deJaVooManager: DeJaVooManager
    private var barTabPreAuthOperation: BarTabAfterIncreasePreAuthOperationModel? = null
    private var onDismissCallback: (() -> Unit)? = null

    private val categories: SnapshotStateList<NewDishCategoryEntity> = mutableStateListOf()
    private val pageLoading = mutableStateOf(false)
    private lateinit var dialogVisible: MutableState<Boolean>
    private val errorMessage = mutableStateOf("")
    private var dishes: List<DishModelEntity> = emptyList()
    private val extraOptionMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    private val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    private lateinit var amountText: MutableState<String>
    private val dishQuantities: SnapshotStateMap<String, Int> = mutableStateMapOf()
    private val itemCount = mutableStateOf(0)
    private lateinit var loadState: MutableState<LoadState>
    private lateinit var saleNumText: MutableState<String>
    private val addCustomerState = mutableStateOf(false)
    private val dishDialogShownState = mutableStateOf(false)
    private val extraLoadState = mutableStateOf("")
    private val barTabAmount = mutableStateOf(0L)
    private val barTabId = mutableStateOf("")
    private val barTabSetting = mutableStateOf(false)
    private val seatNumber = mutableStateOf(0)
    private val alertVisible = mutableStateOf(false)
    private val preAuthDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    private lateinit var barTabStatusState: MutableState<String>
    private val calcState = mutableStateOf(false)
    private val confirmDialogVisible = mutableStateOf(false)
    private val payDialogVisible = mutableStateOf(false)
    private val cancelReason = mutableStateOf("")
    lateinit var payDialogState: MutableState<CalculatorInputModel>
    lateinit var errorDialogState: MutableState<CalculatorInputModel>

    // Used to tell whether a payment callback still belongs to the current request
    private val requestCounter = AtomicInteger(0)
    private var payState = PayState.IDLE

    enum class PayState { IDLE, PAYING, CANCELLING }

    /**
     * Show dialog in place of tab with amount
     */
    fun servicePreAuthTab(
        context: Context,
        amountCents: Long,
        onDismissCallback: () -> Unit
    ) {
        // Runs on the main thread because the steps below write Compose state and build dialogs.
        // Each retry from the failure dialog calls this method again and starts a new coroutine.
        viewModelScope.launch(Dispatchers.Main) {

            // With no terminal configured, only a toast is shown and the ordering and submit
            // states are left as they were.
            val config = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
                return@launch
            }

            // The submit flag is set before the pre-auth request; the success and failure branches
            // must both clear it, or the submit state stays on.
            getOrdering().value = false
            getSubmitState().value = true

            val res = barTabRepository.barTabPreAuthOperate(
                mapId = ShopUtil.getShopId2(shopRepository),
                remark = getRemark() ?: "",
                operateType = "auth",
                amount = amountCents,
                WIFIAddress = config.ip,
                WIFIPasswrod = config.name
            )

            res.onSuccess {
                getSubmitState().value = false
                // The tab amount is recorded only on success. On failure it keeps its previous
                // value.
                getBarTabAmount().value = amountCents
                getPreAuthResultDialog().value =
                    PreAuthResultDialogDataModel(
                        true,
                        StringUtils.getString(R.string.bar_tab_authorization_successful),
                        context.getString(R.string.bar_tab_pre_auth_amount) + ": " + MoneyFormatter.formatMoney(amountCents),
                        amountCents,
                        confirmAction = {
                            getPreAuthResultDialog().value = null
                            onDismissCallback()
                        }
                    )
            }
            res.onFailure {
                getSubmitState().value = false
                getPreAuthResultDialog().value =
                    PreAuthResultDialogDataModel(
                        false,
                        StringUtils.getString(R.string.bar_tab_authorization_failed),
                        context.getString(R.string.common_fail),
                        amountCents,
                        confirmAction = {
                            // Retry the pre-authorization with the same amount
                            getPreAuthResultDialog().value = null
                            servicePreAuthTab(context, amountCents, onDismissCallback)
                        }
                    )
            }
        }
    } // end servicePreAuth

    fun getTabCount(): MutableState<Int> {
        return itemCount
    }

    fun setupDeJaVooManager(owner: LifecycleOwner) {
        // Calls the default DefaultLifecycleObserver.onCreate explicitly before the manager is
        // created.
        super<DefaultLifecycleObserver>.onCreate(owner)
        // Results can arrive outside a coroutine, so each one is handed to DeJaVooResultHandler on
        // the main thread inside viewModelScope.
        deJaVooManager = DeJaVooManager.create(owner) { type, payload ->
            viewModelScope.launch(Dispatchers.Main) {
                DeJaVooResultHandler(type, payload, this@OrderBaseViewModel)
            }
        }
    }

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }

    fun getPreAuthEnabled(): MutableState<Boolean> {
        return alertVisible
    }

    fun getPreAuthResultDialog(): MutableState<PreAuthResultDialogDataModel?> {
        return preAuthDialog
    }

    open fun initPage() {

       viewModelScope.launch {
           resetErrorState()

           val shopId = ShopUtil.getShopId2(shopRepository)
           // An empty cached list counts as no cache, so the dish count is then read from the
           // repository instead.
           val category = DishCategoryCache.getDishCategoriesByShop(shopId) ?.takeIf { it.isNotEmpty() }

           val local = category?.size ?: dishRepository.countDishes(shopId)

           // With no local categories or dishes, data is fetched from the network with the page
           // loader shown; otherwise local data is used.
           if (local == 0) {
               setPageLoading(true)
               forceUpdateDishDataFromNet()
           }else{
               getDishesInfoList()
           }

           // Runs after either branch has returned, so extra options and permissions are loaded
           // after the dish data.
           getExtraOptions()
           updatePermission()
       }
    }

    fun setPreAuthOperation(op: BarTabAfterIncreasePreAuthOperationModel?) {
        barTabPreAuthOperation = op
    }

    fun getOnDismissCallback(): (() -> Unit)? {
        return onDismissCallback
    }

    fun buildShopCart(
        selectedDish: DishModelEntity,
        selectAttributeIndex: Int,
        netWeight: String? = null,
        isTakeAway: Boolean? = null,
        weight: String? = null,
        openPrice: String? = null,
        selectExtraOption: List<Pair<String, Int>>? = null, // List of Pair<ExtraNeedingValue.id, quantity>
        selectExtraNeeding: List<Pair<String, Int>>? = null // List of Pair<ExtraNeedingValue.id, quantity>
    ): ShopCartModel {

        // Each new cart line starts at quantity 1. This value is also the quantity given to
        // auto-selected modifier values.
        val saleNum = 1
        val newItem = ShopCartModel(
            saleNum = mutableStateOf(saleNum),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(selectAttributeIndex),
            dishStatusText = (if(barTabSetting.value) seatNumber.value.toString() else null),
            dishStatusEnableReason = mutableStateOf(if (ElectronicScaleState.getState().value) "0" else "1")
        )

        // Apply optional properties
        isTakeAway?.let { newItem.isTakeAway.value = it }
        weight?.let { newItem.weight.value = it }
        openPrice?.let { newItem.openPrice.value = it }

        // Extra Options Logic
        val optionList = selectedDish.modifierAddOnsOptionList()

        // Every modifier group gets a selection list, even if nothing is selected, so later
        // lookups by group id find an entry.
        optionList.forEach { extra ->
            // Initializing state map
            newItem.selectExtraOptionMap[extra.id] = mutableStateListOf<Pair<Int, Int>>()

            if (!selectExtraOption.isNullOrEmpty()) {
                // If specific options are passed, set their state
                extra.values?.forEachIndexed { idx, value ->
                    if (value.stock_status == "in_stock") {
                        // Selections are matched by value id and stored as (index in group,
                        // quantity). Ids of out-of-stock values, or ids not in this group, are
                        // skipped.
                        val selected = selectExtraOption.firstOrNull { pair -> pair.first == value.id}
                        selected?.let {
                            newItem.selectExtraOptionMap[extra.id]?.add(element = Pair(idx, it.second))
                        }
                    }
                }

            }
            // Fallback: Apply minimum choice logic
            else if (extra.choose_limit.min_choose == 1) {
                // If minimum is 1, select the first *active* (in_stock) value
                run loop@{
                    // Only groups whose minimum is exactly 1 are auto-filled. If no value is in
                    // stock, the group stays empty.
                    extra.values?.forEachIndexed { idx, value ->
                        if (value.stock_status == "in_stock") {
                            newItem.selectExtraOptionMap[extra.id]?.add(element = Pair(idx, saleNum.toInt()))
                            return@loop // Found the first available, move to next group
                        }
                    }
                }
            }

        }

        // Extra Needing Logic
        val needingList = selectedDish.modifierAddOnsNeedingList()
        needingList.forEach { extra ->
            // Initializing state map
            newItem.selectExtraNeedingMap[extra.id] = mutableStateListOf<Pair<Int, Int>>()

            if (!selectExtraNeeding.isNullOrEmpty()) {
                // If specific needings are passed, set their state
                extra.values?.forEachIndexed { idx, value ->
                    if (value.stock_status == "in_stock") {
                        val selected = selectExtraNeeding.firstOrNull { pair -> pair.first == value.id}
                        selected?.let {
                            newItem.selectExtraNeedingMap[extra.id]?.add(element = Pair(idx, it.second))
                        }
                    }
                }

            }
            // Fallback: Apply minimum choice logic
            else if (extra.choose_limit.min_choose == 1) {
                // If minimum is 1, select the first *active* (in_stock) value
                run loop@{
                    extra.values?.forEachIndexed { idx, value ->
                        if (value.stock_status == "in_stock") {
                            newItem.selectExtraNeedingMap[extra.id]?.add(element = Pair(idx, saleNum.toInt()))
                            return@loop
                        }
                    }
                }
            }

        }

        // Applied after the weight argument, so a parsed net weight replaces any weight passed in.
        netWeight?.let {
            newItem.weight.value = MoneyFormatter.parseNumber(netWeight, MoneyFormatter.getWeightPlaces()).toString()
        }

        // The item is set as pending before the price is applied.
        setPendingItem(newItem)

        // amount calculation
        if(openPrice == null){
            val skuList = newItem.dishModel.sku_list
            // Without an open price, the price comes from the SKU at the selected attribute index.
            // For example, index 2 uses the sale price of sku_list[2]. A null SKU list or a null
            // entry gives 0.
            val amountCents = if (skuList != null) {
                skuList[newItem.selectSkuAttributes.getOrNull(0) ?: 0]?.getSalePrice() ?: 0L
            } else {
                0L
            }
            applyPriceInput(amountCents)
        }

        // show the initial sale quantity
        saleNumText.value = newItem.saleNum.value.toString()
        return newItem
    }

    /**
     * Only a callback carrying the counter's current value counts as current; any other epoch is
     * treated as stale.
     */
    fun isCurrentPayEpoch(payEpoch: Int): Boolean {
        return payEpoch == requestCounter.get()
    }

    fun setBarTabIdFallback(id: String?) {
        barTabIdFallback = id
    }

    fun getExtraNeedingMap(): SnapshotStateMap<String, List<ExtraNeedingValue>> {
        return extraNeedingMap
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun setPageLoading(loading: Boolean) {
        pageLoading.value = loading
    }

    /**
     * loadState is lateinit; calling this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }

    /**
     * dialogVisible is lateinit, so the same rule applies: it must be assigned before this is
     * called.
     */
    fun getDialogVisible(): MutableState<Boolean> {
        return dialogVisible
    }

    fun isMerchantCancel(failedReason: String?): Boolean {
        // Null gives false. Surrounding spaces and letter case are ignored, so " Merchant_Cancel "
        // matches.
        return failedReason?.trim()?.equals("merchant_cancel", ignoreCase = true) == true
    }

    fun setDishSetting(dishSetting: DishSettingModel?) {
        this.dishSetting = dishSetting
    }

    fun getExtraOptionMap(): SnapshotStateMap<String, List<ExtraNeedingValue>> {
        return extraOptionMap
    }

    /**
     * amountText is lateinit and must be assigned before this is called.
     */
    fun getAmountText(): MutableState<String> {
        return amountText
    }
}
