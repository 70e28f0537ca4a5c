package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.data.shop.model.getDefaultSpecificationIndex
import com.fensaren.data.shop.model.haveDefaultSpecification
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import drarador.ElectronicScaleState
import ext.BooleanUtils
import kotlinx.coroutines.a2_2
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.pax.pay.PaxSiPayManager
import app.payment.PayChannelFormatter
import app.swiperefresh.SwipeRefreshState
import app.util.DateFormatter
import app.websocket.AppWebSocketManager

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    val categories: SnapshotStateList<NewDishCategoryEntity> = SnapshotStateList()

    var dishes: List<DishModelEntity> = emptyList() // 全部菜品

    var dishListState: SnapshotStateList<DishModelEntity> = mutableStateListOf()
    var cartItems: SnapshotStateList<ShopCartModel> = mutableStateListOf()

    val deJaVooStatus = mutableStateOf("")

    val calcState = mutableStateOf(false)

    var preAuthJob: a2_2? = null

    var currentCart: ShopCartModel? = null

    val confirmVisible = mutableStateOf(false)

    val isCartVisible = mutableStateOf(false)

    fun filterDishes() {
        // Cleared first, so calling this again does not stack results.
        allDishes.clear()
        val saleStatus = dishSetting?.sale_status
        // 根据售卖状态，筛选菜品列表
        val filter: (dish: DishModelEntity) -> Boolean = { dish: DishModelEntity ->
            when {
                // "only_in_stock" keeps in-stock dishes, and "only_out_of_stock" keeps those out
                // of stock today. Any other setting, including null, hides only delisted dishes.
                saleStatus == "only_in_stock" -> dish.stock_status == "in_stock"
                saleStatus == "only_out_of_stock" -> dish.stock_status == "out_of_stock_today"
                else -> dish.stock_status != "delisted"
            }
        }
        // An empty errorMessage3 selects every dish. Otherwise it is matched, ignoring case,
        // against category ids.
        if (errorMessage3.value.isEmpty()) {
            allDishes.addAll(dishes.filter(filter))
        } else {
            val matchedCategories = categories
                .filter { it.category_id.equals(errorMessage3.value, ignoreCase = true) }
            // An unknown category id leaves the list empty and is logged.
            if (matchedCategories.isEmpty()) {
                LogUtils.log("Exception", mapOf(
                    "func" to "filterDish",
                    "message" to "找不到对应的菜品类型",
                    "selectedDishCategoryId" to errorMessage3,
                    "dishSettingModel?.sale_status" to dishSetting?.sale_status,
                    "dishCategoryList.size" to categories.size,
                    "dishAllList.size" to dishes.size,
                    "dishCategoryList.ids" to categories.map { it.category_id },
                    "stackTrace" to LogUtils.buildCallStack()
                ))
            }
            for (category in matchedCategories) {
                // Dishes come from the category's own list. Categories with a null list add
                // nothing.
                category.dishes_list?.filter(filter)
                    ?.let { filterList ->
                        allDishes.addAll(filterList)
                    }
            }
        }
        // Logged only when both the new result and the shown list are empty.
        if (allDishes.isEmpty() && dishListState.isEmpty()) {
            LogUtils.log("Exception", mapOf(
                "func" to "filterDish",
                "message" to "菜品filterDish列表为空",
                "selectedDishCategoryId" to errorMessage3,
                "dishSettingModel?.sale_status" to dishSetting?.sale_status,
                "dishCategoryList.size" to categories.size,
                "dishAllList.size" to dishes.size,
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
        // The current customerName value is applied again on top of the new result.
        searchByKeyword(customerName.value)
    }

    /**
     * errorHandler is always built as a PaxSiPayManager, so this cast holds. The first call
     * creates the manager.
     */
    fun getShopCartState() = errorHandler.value as PaxSiPayManager

    fun clearSearchKeyword() {
        deJaVooStatus.value = ""
    }

    suspend fun selectorDishOnClick(viewModel: OrderBaseViewModel, selectedDish: DishModelEntity) {
        var scaleIsZero = false
        val weight =
            ElectronicScaleState.formatWeight(ElectronicScaleState.weightInfo.value, selectedDish.weight_unit)
        // The formatted scale reading may carry zero to three decimals, so each zero spelling is
        // matched. A zero reading counts as no weight and sends a weighted dish to the spec
        // picker.
        if (weight == "0" || weight == "0.0" || weight == "0.00" || weight == "0.000") {  //电子秤重量为0
            scaleIsZero = true
        }
        // A negative reading on a weighted dish adds nothing to the cart. Only the error toast is
        // shown.
        if (BooleanUtils.isTrue(selectedDish.is_weight_dishes) && BooleanUtils.isTrue(weight?.contains("-"))) {
            ToastHelper.showFailure(R.string.scale_weight_error)
            return
        }
        //是否有多规格
        val isSingleSpec =
            selectedDish.spec_type == "single"  //单规格
                    && (!BooleanUtils.isTrue(selectedDish.is_weight_dishes) || (BooleanUtils.isTrue(selectedDish.is_weight_dishes) && weight != null && !scaleIsZero)) //不是称重菜或者不是无重量或负重量
                    && selectedDish.extra_option_list.isNullOrEmpty() //加料 Choice & Modifier
                    && selectedDish.extra_needing_list.isNullOrEmpty() //必选项
                    && selectedDish.modifier_add_ons_list.isNullOrEmpty() //免费选项
                    && !BooleanUtils.isTrue(selectedDish.is_open_price)  //非开放价
        // Adds directly only when nothing is left to choose: a single spec, a usable weight if
        // weighed, no extras, required options or add-ons, and a fixed price.
        if (isSingleSpec) {
            // The check gets a copy of the cart, so later changes to cartItems do not affect it.
            val canAdd = viewModel.addDishToCart(true, selectedDish, viewModel.cartItems.toList())
            if (canAdd) {
                viewModel.addToShopCart(selectedDish, weight = weight)
                ToastHelper.showSuccessIconText(
                    StringUtils.getString(
                        R.string.scan_add_complete,
                        selectedDish.name
                    )
                )
            }
        } else {
            // The cart opens so the picker can be shown for the dish.
            viewModel.isCartVisible.value = true
            viewModel.addToShopCart(
                selectedDish,
                if (!haveDefaultSpecification(selectedDish)) {
                    // 第一个有库存的规格，没有则取第一个
                    val index = selectedDish.sku_list?.indexOfFirst { sku -> (sku.stock_status == "in_stock") } ?: -1
                    // The first in-stock spec, else 0 when no spec is in stock.
                    if (index >= 0) index else 0
                } else {
                    getDefaultSpecificationIndex(selectedDish)
                },
                isDefaultCheckCart = false
            )
        }
        // Only the order-detail screen marks its table as ordering and refreshes.
        if (viewModel is OrderDetailViewModel) {
            viewModel.tableStatusState.value = "ordering"
            viewModel.launchRefresh()
        }
    }

    /**
     * 强制从 Server 更新菜品相关数据
     */
    fun forceUpdateDishDataFromNet(isShowLoading: Boolean) {
        viewModelScope.launch {
            // These steps run one after another in this coroutine. The loading flag is cleared and
            // "dish_list_updated" is sent only after both loads return.
            loadDishes(DishRequestSourceType.NetThenDb, isShowLoading)
            loadExtraOptions(false)
            setLoading(false)
            AppWebSocketManager.dishListUpdated().value = "dish_list_updated"
        }
    }

    /**
     * The shown time is formatted to the minute, while the raw current millis are passed as well.
     */
    fun buildPaymentSuccessTips(model: PaxEcrPayingModel, result: PaxSiPayResponseModel): PaymentSuccessDialogTipsModel {
        return PaymentSuccessDialogTipsModel(
            model.requestTransactionAmount,
            PayChannelFormatter.getPayMethodName("payments_hub", "pax_si", "Card"),
            result.cardType,
            "",
            DateFormatter.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
            result.globalUid,
            false,
            "",
            model.deviceSn,
            model.deviceName,
            result.globalUid,
            result.hostReferenceNumber,
            result.ecrReferenceNumber,
            "Card",
            false,
            MoneyFormatter.currencySymbol,
            result.cardNo,
            "",
            result.authCode,
            result.edcType,
            result.entryMethod,
            System.currentTimeMillis(),
            result.terminalID,
            tip = model.requestTipAmount.toString(),
            actionType = "auth",
        )
    }

    var loadJob: a2_2? = null

    var deJaVooManager: DeJaVooManager? = null

    val isPaymentPending = mutableStateOf(false)

    val shopRepository: ShopRepository = ShopRepository()

    var coroutineScope: SwipeRefreshState? = null

    var allDishes: MutableList<DishModelEntity> = mutableListOf()

    val cancelReason = mutableStateOf(false)

    val isFirstLoad = mutableStateOf(true)

    var dishSetting: DishSettingModel? = null

    val failedDishes: List<FailedDishesItems> = mutableListOf()

    var dialogVisible2: MutableState<Boolean>? = null

    var selectedDish: MutableState<DishesItem?>? = null

    val errorHandler: Lazy<Any> = lazy { PaxSiPayManager() }

    var extraList: SnapshotStateList<ExtraModel>? = null

    val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()

    val customerName = mutableStateOf("")

    val shouldShowBeforePayDialog = mutableStateOf(false)

    var payDialogState: MutableState<CalculatorInputModel?>? = null

    var cancelDialogState: MutableState<CalculatorInputModel?>? = null

    val isPaymentDialogShown = mutableStateOf(false)

    var errorDialogState: MutableState<CalculatorInputModel?>? = null

    var errorMessage2: MutableState<String>? = null

    val errorMessage3 = mutableStateOf("")

    var cancelCallback: OfflinePayInfo? = null

    var cancelPending: Boolean = false

    var payState: PayState? = null
    /**
     * IDLE, PAYING and CANCELLING are the states of a card payment.
     */
    enum class PayState {
        IDLE,
        PAYING,
        CANCELLING
    }

    fun hidePreAuthWaitingSwipeCardDialog() {
        // tryStartCancel returns false when a cancel cannot start, so repeated taps do not record
        // two cancels.
        if (!tryStartCancel()) {
            return
        }
        val cancel = cancelCallback
        // With no offline payment to report, the running payment job is cancelled and the order
        // reloaded.
        if(cancel == null) {
            this.cancelPaymentJob()
            viewModelScope.launch {
                loadOrderDetail()
            }
        } else {
            viewModelScope.launch{
                // The payment is recorded as cancelled by the merchant before dishes and order are
                // refreshed.
                recordPayment(cancel.paymentRecordId, cancel.paymentChannel, cancel.paymentSubChannel, "merchant_cancel")
                    .onSuccess {
                        refreshDishes()
                        loadOrderDetail()
                    }.onFailure{
                        // The channel reports the transaction as already succeeded. Only the
                        // payment state is reset and no reload happens, while that case is still
                        // processing.
                        if (it is OfflinePayCancelRejectedChannelTxSucceededException) {
                            ToastHelper.showErrorRes(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                            resetPaymentState()
                            return@launch
                        }
                        // Any other failure still refreshes, so the screen shows what the server
                        // holds.
                        ToastHelper.showFailureIcon(R.string.common_fail)
                        refreshDishes()
                        loadOrderDetail()
                    }
            }
        }
    }

}
