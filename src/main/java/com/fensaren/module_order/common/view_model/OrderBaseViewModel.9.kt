package com.fensaren.module_order.common.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import app.log.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.exception.PaxReportNoTerminalException
import com.fensaren.data.shop.model.getDefaultSpecificationIndex
import com.fensaren.data.shop.model.haveDefaultSpecification
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import drarador.ElectronicScaleState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shared order screen state: dish search, dish click handling, cart entry and payment terminal
 * pre-auth.
 */
abstract class OrderBaseViewModel(
    private val shopRepository: ShopRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {

    private val currentCartItem = mutableStateOf(ShopCartModel())

    var dialogVisible2 = mutableStateOf(false)
    private val errorVisible = mutableStateOf(false)
    private val selectedCategoryId = mutableStateOf("")

    private val cashierName = mutableStateOf("")

    private var _dejavooManager: DeJaVooManager? = null
    val dejavooManager: DeJaVooManager?
        get() = _dejavooManager
    /**
     * Holds the running search job, which each new search cancels.
     */
    private var preAuthJob: Job? = null

    protected var payState: PayState = PayState.IDLE

    enum class PayState {
        IDLE,
        PAYING,
        CANCELLING
    }
    private val isRequestingCheckout = mutableStateOf(false)


    fun searchDish(keyword: String) {
        // Cancelling the previous run first means only the newest keyword refills the list; an
        // older run cannot append its results after a newer clear.
        preAuthJob?.cancel()
        preAuthJob = viewModelScope.launch {
            dishListState.clear()
            // A blank keyword shows every dish; otherwise the trimmed keyword is matched
            // case-insensitively against the name or the dish code.
            if (keyword.isBlank()) {
                dishListState.addAll(dishes)
            } else {
                dishListState.addAll(dishes.filter { it.name.contains(keyword.trim(), ignoreCase = true) || it.dishes_code.contains(keyword.trim(), ignoreCase = true) })
            }
            // A null setting, "default" or any other value keeps the filtered order.
            when(dishSetting?.sort) {
                "name" -> {
                    if (dishListState.size > 1) {
                        dishListState.sortWith(DishNameComparator())
                    }
                }
                "sales" -> {
                    if (dishListState.size > 1) {
                        dishListState.sortWith(DishSalesComparator())
                    }
                }
                "default" -> {}
            }
            // An empty result is logged with the keyword and the source list size, so an empty
            // catalogue can be told apart from a keyword with no match.
            if (dishListState.isEmpty()) {
                LogUtils.logError(
                    logName = "Exception",
                    message = mapOf(
                        "func" to "searchDish",
                        "message" to "菜品列表为空",
                        "keyword" to keyword,
                        "dishFilterList.size" to dishes.size,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        }
    }

    fun deJaVooPreAuthTab(context: Context, barTabId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val config = shopRepository.getPaymentTerminalConfig()
            // Without a terminal config a failure toast is shown and no payment starts.
            if (config == null) {
                ToastHelper.instance.showFailureIcon(R.string.payment_terminal_no_terminal)
                return@launch
            }
            // Deeplink terminals pay through the DeJaVoo manager, and nothing happens if no
            // manager was set; every other method opens the pre-auth dialog.
            if (config.method == "deeplink") {
                _dejavooManager?.let { dejavooManager ->
                    val dejavooDataModel = dejavooManager.createDVPayLiteUri(
                        MoneyFormatter.formatNumber(amount = barTabId),
                        System.currentTimeMillis().toString(),
                        true
                    )
                    dejavooManager.startPayment(dejavooDataModel)
                }
            }
            else {
                openPreAuthDialog(context = context, barTabId = barTabId, onSuccess = onSuccess)
            }
        }
    }


    var dishListState = mutableStateListOf<DishModelEntity>()
    fun getErrorVisible(): MutableState<Boolean> {
        return errorVisible
    }


    fun gotoSearchOrder() {
        viewModelScope.launch {
            searchOrderVisible.value = true
        }
    }




    fun findDishByCode(keyword: String): DishModelEntity? {
        // 检查输入是否为空
        if (keyword.isEmpty()) {
            return null
        }
        // 遍历菜品列表，查找匹配的菜品代码
        return dishes.find {it.dishes_code.contains(other = keyword.trim(), ignoreCase = true)  }
    }

    var loadJob: Job? = null

    /**
     * 点击某个菜品项后触发的逻辑。
     *
     * 功能说明：
     * 1. 根据索引获取当前点击的菜品；
     * 2. 如果该菜品为“单规格”且没有额外配置（如属性、加料、时价等），则直接加入购物车；
     * 3. 如果该菜品为多规格或有额外选项，则弹出规格选择界面；
     * 4. 对于称重类菜品，会判断当前称重状态是否有效，若为负值则提示异常；
     * 5. 加入购物车时会计算默认选中的规格索引，优先选取默认规格或首个有库存规格。
     *
     * @param index 被点击菜品在列表中的索引位置
     */
    suspend fun OrderBaseViewModel.dishItemOnClick(index: Int) {
        // An index past the end, such as after a search has shortened the list, does nothing.
        if (index >= this.dishListState.size) return;

        val selectedDish = this.dishListState[index];
        val selectedDishKind = selectedDish.spec_type;

        // 当前称重数据
        val weight = ElectronicScaleState.formatWeight(
            ElectronicScaleState.weightInfo.value,
            selectedDish.weight_unit
        );

        // The scale reading is compared as formatted text, so each decimal width that formatWeight
        // may produce for zero is listed.
        val checkZero = weight == "0" || weight == "0.0" || weight == "0.00" || weight == "0.000";
        // A weighed dish with no reading or a zero reading cannot be added directly and goes
        // through the selection path instead.
        val weightIssue = selectedDish.is_weight_dishes == true && (weight == null || checkZero);

        // A negative reading stops the click here, before anything is added to the cart or a
        // dialog opens.
        if (selectedDish.is_weight_dishes == true && weight?.contains("-") == true) {
            // 称重数据为负值，提示异常
            ToastHelper.instance.showFailure(R.string.scale_weight_error);
            return;
        }

        // 判断是否直接加入购物车
        val shouldAddDirectly = selectedDishKind == "single" &&
                !(selectedDish.is_weight_dishes == true && weightIssue) &&
                selectedDish.extra_option_list.isNullOrEmpty() &&
                selectedDish.extra_needing_list.isNullOrEmpty() &&
                selectedDish.modifier_add_ons_list.isNullOrEmpty();

        // Open-price dishes always take the selection path, even when single-spec with no extras.
        if (shouldAddDirectly && selectedDish.is_open_price != true) {
            // ---------- 直接加入购物车 ----------
            val oldCartList = this.cartItems.toMutableList();

            if (addDishToCart(
                    isSingleSpec = true,
                    selectedDish = selectedDish,
                    cartList = oldCartList
                )) {
                this.addToShopCart(
                    selectedDish,
                    weight = weight
                )
            }

        } else {
            // ---------- 打开弹窗，让用户选择规格 ----------
            this.isCartVisible.value = true;

            // 称重菜品且秤未连接
            if (selectedDish.is_weight_dishes == true && !ElectronicScaleState.connected.value)
                this@OrderBaseViewModel.setRefundInProgress(true);

            // 默认规格索引选择逻辑
            val defaultIndex = when {
                !haveDefaultSpecification(selectedDish) -> {
                    // With no default spec, the first in-stock SKU is chosen; index 0 is used when
                    // none is in stock or sku_list is null.
                    selectedDish.sku_list?.indexOfFirst { it.stock_status == "in_stock" }?.takeIf { it >= 0 } ?: 0;
                }
                else -> getDefaultSpecificationIndex(selectedDish);
            };

            // 按默认规格加入购物车
            this.addToShopCart(
                selectedDish,
                specIndex = defaultIndex,
                isShowDialog = false
            );
        }

        // 更新界面状态
        (this as? OrderDetailViewModel)?.tableCode?.value = "ordering";
        (this as? OrderDetailViewModel)?.canCancel();
    }
    private val failedDishes: MutableList<FailedDishesItems> = mutableListOf()
    fun getFailedDishes(): MutableList<FailedDishesItems> = failedDishes

    private fun handlePaxReportError(error: Throwable) {
        // The two known report errors show their message through cashierName; any other error sets
        // isAutoPay instead.
        when (error) {
            is PaxReportNoTerminalException -> {
                cashierName.value = StringUtils.getString(R.string.ecr_terminal_unavailable)
            }

            is PaxReportEcrNotFoundException -> {
                cashierName.value = StringUtils.getString(R.string.ecr_no_recent_payment_found)
            }

            else -> {
                isAutoPay.value = true
            }
        }
    }

    fun setCurrentCartItem(item: ShopCartModel) {
        currentCartItem.value = item
    }



    private suspend fun dismissPreAuthWaitingUiOnly() {
        resetPayState()
        isRequestingCheckout.value = false
        shopCartState.cancel()
        onPaymentReset()
    }


    val extraLoadState = mutableStateOf("")

    /**
     * [isCurrentPayEpoch] 对 [payEpoch] 返回 true 时不做处理并返回 false；
     * 否则执行 [runAction] 并返回 true。
     */
    fun runIfCurrentEpoch(payEpoch: Int, info: OfflinePayInfo): Boolean {
        if (isCurrentPayEpoch(payEpoch)) return false
        runAction(info)
        return true
    }


    /**
     * 设置某一个分类
     */
    fun selectCategory(categoryId: String) {
        // The id is stored before filtering so filterDishes sees the new category.
        this.selectedCategoryId.value = categoryId
        filterDishes()
    }
}
