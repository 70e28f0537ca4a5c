package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.events3.OrderListEvents
import extensions.isTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.d1_2
import kotlinx.coroutines.flow.y0_2
import kotlinx.coroutines.launch
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

class OrderDetailViewModel : OrderBaseViewModel() {
    var orderCount: Int? = null

    val cancelReasonEnum: MutableState<String?> = mutableStateOf(null)
    val cancelReasonMessage: MutableState<String> = mutableStateOf("")

    val orderRemark: MutableState<String> = mutableStateOf("")

    val dishCancelVisible: MutableState<Boolean> = mutableStateOf(false)

    val selectedDishIds = mutableStateListOf<String>()

    val eventFlow: y0_2<EventModel>

    val printerRepository: PrinterRepository

    val bottomSheetVisible: MutableState<Boolean> = mutableStateOf(false)

    lateinit var isRefreshing: MutableState<Boolean>

    lateinit var isRefreshing2: MutableState<Boolean>

    val discountState: MutableState<*>

    val isLoading2: MutableState<Boolean>

    val barTabExistDialog: MutableState<Boolean> = mutableStateOf(false)

    lateinit var tableId: String

    fun checkPermissionDishRefund(dishCount: Int) {
        viewModelScope.launch {
            // When the check passes, the count is stored and no refund request is made here.
            // Otherwise the refund is requested at once with empty callbacks.
            if (UserPermissionUtil.checkPermission("cancel_product")) {
                orderCount = dishCount
                getCanSplit().value = true
            } else {
                requestDishRefund(
                    dishCount,
                    onSuccess = {
                    }, onFailure = {
                    }
                )
            }
        }
    }

    fun checkPermissionCancelOrder(reasonEnum: String, reasonMessage: String) {
        viewModelScope.launch {
            if (UserPermissionUtil.checkPermission("cancel_order")) {
                setOrderId(reasonEnum)
                setPickUpCode(reasonMessage)
                getHasNewSubOrders().value = true
            } else {
                // Self pick-up and self-delivery orders are cancelled by order id with an empty
                // message. All other orders pass the reason message.
                if (getOrderDetail().value?.isSelfPickUp().isTrue
                    || getOrderDetail().value?.isSelfDeliveryNotFromMerchant().isTrue
                ) {
                    requestCancelOrderById(getOrderIdState().value, reasonEnum, "")
                } else {
                    requestCancelOrder(reasonEnum, reasonMessage)
                }
            }
        }
    }

    fun clearCancelReason() {
        cancelReasonEnum.value = null
        cancelReasonMessage.value = ""
    }

    fun getShopOperateSetting() {
        viewModelScope.launch {
            // The dialog is shown only when the permission check returns false.
            getOrderSource().showDialog.value =
                !UserPermissionUtil.checkPermission("add_customer_in_sale")
        }
    }

    fun placeOrder(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The fare check comes before the cart check, so an unsupported fee mode reports that
            // error even when the cart is empty.
            if (ShopUtil.isFareV2Enabled().not()) {
                ToastHelper.showErrorRes(R.string.common_fee_v1_not_support)
                return@launch
            }

            // 如果购物车中没有菜品，直接提示失败
            if (getCartItems().isEmpty()) {
                ToastHelper.showErrorRes(R.string.common_fail)
                return@launch
            }

            setInputText(StringUtils.getString(R.string.common_loading))

            // 调用仓库方法添加订单
            val result = orderRepository.addDishesToTableOrder(
                ShopUtil.getShopId2(shopRepository),
                getOrderIdState().value,
                getOrderType().value,
                getAmountText().value,
                getCartItems().map {
                    it.createOrderRequestParams(
                        it.openPrice.value,
                        if (it.dishModel.is_weight_dishes.isTrue) MoneyFormatter.parseNumber(
                            it.weight.value,
                            MoneyFormatter.weightPlaces
                        ).toDouble() else null,
                        if (getIsTableOrder().value) it.seatNumber else null
                    )
                },
                getTabCount().value
            )

            if (result.isSuccess) {
                val order = result.getOrThrow()

                // The print job runs in its own CoroutineScope rather than viewModelScope, so
                // clearing this view model does not cancel it. It is started before reset() and
                // receives the returned order.
                CoroutineScope(d1_2.b()).launch {
                    PlaceOrderSuspend(this@OrderDetailViewModel, order)
                }

                // Only a successful order clears the cart; on failure the cart items stay in
                // place.
                reset()

                //  完成订单后，清空顾客输入姓名
                setCustomerName("")
                refreshOrderDetail()
                // The table list is refreshed only when a table code is present.
                if (getTableCode2().isNotEmpty()) emitWithDebugLog(
                    OrderListEvents.instance.refreshEvents,
                    EventModel(
                        "event_table_list_refresh",
                        listOf(getTableCode2())
                    )
                )
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                clearSearchKeyword()
                ToastHelper.showErrorRes(R.string.order_success)
                // 下单成功,尝试锁屏
                tryLockScreenAfterOrderDishes()
                onResult(true)
            } else {
                val exception = result.exceptionOrNull()
                // If the failed result carries no exception, onResult is never called.
                if (exception != null) {
                    // This when has no else branch. Any other exception type skips
                    // handleOrderError but still reaches onResult(false).
                    when (exception) {
                        // 处理订单菜品无效异常
                        is OrderDishesInvalidException -> {
                            handleOrderError(exception, exception.failedDishesItems)
                        }

                        // 处理订单菜品售罄异常
                        is OrderDishesOutOfStockException -> {
                            handleOrderError(exception, exception.failedDishesItems)
                        }

                        // 处理账单支付中加菜异常
                        is PayingBillAddDishException -> {
                            handleOrderError(exception)
                        }

                    }
                    onResult(false)
                    clearSearchKeyword()
                }

            }
        }
    }

    fun clearSelectedDishIds() {
        if (selectedDishIds.isNotEmpty()) selectedDishIds.clear()
    }

    fun changePeopleDiningNumber(dinnerCount: Int) {
        // Does nothing while the tab count is null.
        if (getTabCount().value != null) {
            viewModelScope.launch {
                // The displayed count changes before the server call and is not restored if the
                // call fails. Only success shows a toast.
                getTabCount().value = dinnerCount
                val dinerNumber = orderRepository.updateNumberOfDiners(
                    getOrderIdState().value,
                    ShopUtil.getShopId2(shopRepository),
                    getTabCount().value ?: 1
                )
                if (dinerNumber.isSuccess) {
                    ToastHelper.showErrorRes(R.string.change_successfully)
                }
            }
        }
    }

    fun printDishesItems(
        dishesItems: List<DishesItem>, isRePrint: Boolean, printCondition: String
    ) {
        viewModelScope.launch {
            PrintKitchenReceiptSuspend(
                isRePrint,
                this@OrderDetailViewModel,
                dishesItems,
                printCondition
            )
        }
    }
}
