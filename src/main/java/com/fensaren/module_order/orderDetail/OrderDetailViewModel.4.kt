package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.events3.OrderListEvents
import ext.orFalse
import kotlinx.coroutines.flow.y0_2
import kotlinx.coroutines.launch
import app.order.label.OrderTypeLabels
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

class OrderDetailViewModel : OrderBaseViewModel() {

    var orderDetail2: MutableState<OrderDetailModel?> =
        mutableStateOf(null)
    var orderType = mutableStateOf("")
    var isRefreshing2: MutableState<Boolean> = mutableStateOf(false)

    private lateinit var cleanTableEvents: y0_2<EventModel>

    private var orderCount: Int? = null

    var onCancelAction: (() -> Unit)? = null
    lateinit var printerRepository: PrinterRepository

    val canEditPrice: MutableState<Boolean> = mutableStateOf(false)
    private val tabName = mutableStateOf("")
    lateinit var bottomSheetVisible: MutableState<Any?>
    lateinit var discountState: MutableState<Any?>

    val isSubmitting = mutableStateOf(false)
    private val canCancel = mutableStateOf(false)

    lateinit var barTabRepository3: BarTabRepository


    fun sendKitchenReceiptPrint() {
        var print_type = ""
        var order_source = ""
        // Only "applet" and "online_ordering" origins count as online orders. Any other origin, or
        // no loaded detail, is treated as in-store and uses the auto-confirm print type.
        if (listOf(
                "applet",
                "online_ordering"
            ).contains(orderDetail2.value?.origin)
        ) {
            print_type = "accept_online_order"
            order_source = "online"
        } else {
            print_type = "new_order_auto_confirm"
            order_source = "in_store"
        }
        val orderPrintModel = OrderPrintModel().apply {
            this.orderId = orderDetail2.value?.orderId.orEmpty()
            this.orderType = order_source
            this.subType = this@OrderDetailViewModel.orderType.value
            this.tableId = orderDetail2.value?.table?.table_id.orEmpty()
            this.subOrderId = ""
            this.labelExtendId = ""
            this.operatorId = orderDetail2.value?.user?.user_id.orEmpty()
            this.orderSource = orderDetail2.value?.origin.orEmpty()
        }
        viewModelScope.launch {
            val shopRepository = getShopRepository()
            val printList = ShopUtil.getReceiptsToPrint(
                shopRepository, orderPrintModel.orderSource ?: "",
                print_type
            )
            // The receipt list is fetched before these checks, but when dishes are not editable or
            // the order is a gift card order, nothing is printed and no print request is sent to
            // the server.
            if (!isDishesEditable())
                return@launch
            // 如果是礼品卡订单，不能补打厨房小票
            if (orderDetail2.value?.isGiftCardOrder().orFalse()) {
                return@launch
            }
            if (printList.contains("preparation")) {
                val preparationModel = PreparationPrintModel(
                    orderId = orderPrintModel.orderId ?: "",
                    orderType = orderPrintModel.orderType,
                    subType = orderPrintModel.subType,
                    tableId = orderPrintModel.tableId,
                    subOrderId = orderPrintModel.subOrderId,
                    labelExtendId = orderPrintModel.labelExtendId,
                    operatorId = orderPrintModel.operatorId,
                    orderSource = orderPrintModel.orderSource,
                    printType = print_type
                )
                // The preparation model copies every order print field and adds the print type
                // chosen above.
                ShopUtil.printPreparation(
                    shopRepository,
                    printModel = preparationModel
                )
                // The server-side kitchen receipt request runs only when "preparation" is
                // configured for this source and print type, right after the local preparation
                // print. It uses orderIdState, not the order ID from orderDetail2.
                val orderRepository = getOrderRepository()
                orderRepository.sendKitchenReceiptPrint(
                    ShopUtil.getShopId2(shopRepository),
                    orderIdState.value.orEmpty(),
                    order_source
                )
            }
        }
    }

    fun getEventFlow2(): y0_2<EventModel> {
        return cleanTableEvents
    }

    /**
     * 变更订单类型
     */
    fun handleChangeOrderType(
        targetType: String,
        tableNum: String?,
        dining: Int?,
        barTabName: String?
    ) {
        viewModelScope.launch {
            // 切换后状态先存起来，接口返回成功后使用
            targetOrderType.value = targetType
            // A missing bar tab or auth amount counts as 0, and hasOpenPreAuth decides whether
            // that blocks the change.
            val preAuthAmt = orderDetail2.value?.bar_tab_info?.auth_amount ?: 0L
            // 如果存在预授权记录，不能切换订单类型
            if (orderDetail2.value.isBarTabOrder() && hasOpenPreAuth(preAuthAmt)) {
                barTabDialogVisible.value = true
                return@launch
            }
            if (targetType == "bar_tab" && barTabName == null) {
                // 切换bar_tab后，需要选择关联订单
                dishCancelVisible.value = true
            } else {
                // For an in-store target in an eat-first-pay-later shop with no table chosen, no
                // conversion request is sent; only the success path in
                // changeOrderTypeSuccessCoroutine runs.
                if (targetType == "in-store" && ShopUtil.getServiceMethod(getShopRepository())
                        .equals("eat_first_pay_later") && tableNum == null
                ) {
                    viewModelScope.launch {
                        changeOrderTypeSuccessCoroutine()
                    }
                    return@launch
                }
                // The loading dialog must be hidden on both result paths, since no other path
                // closes it.
                ToastManager.showDialog()
                val orderRepository = getOrderRepository()
                val result = (targetOrderType.value.let {
                    orderRepository.orderTypeConvert(
                        orderId = orderIdState.value,
                        shopId = ShopUtil.getShopId2(getShopRepository()),
                        targetType = targetOrderType.value!!,
                        targetTableNum = tableNum,
                        targetBarTabName = barTabName,
                        diningNumber = dining,
                    )
                })
                if (result.isSuccess) {
                    val data = result.getOrNull()
                    ToastManager.hide()
                    ToastManager.showError(
                        StringUtils.getString(R.string.change_successful)
                    )
                    // The cancel reason is cleared on both success and failure, so a later dialog
                    // starts empty.
                    clearCancelReason()
                    // 通知刷新桌台列表
                    OrderListEvents.instance.refreshEvents.emitWithDebugLog(
                        EventModel(
                            "event_table_list_refresh",
                            if (tableNum.isNullOrEmpty()) listOf(getTableCode())
                            else listOf(tableNum, getTableCode())
                        )
                    )
                    // The detail is refreshed before printing, but the printed values come only
                    // from this response.
                    refreshOrderDetail()
                    // 打印
                    val targetPickUpCode = data?.target_pick_up_code
                    // An empty pick-up code prints a single space, so the meal number field is
                    // never empty. Otherwise the code gets a "#" prefix, so "12" prints as "#12".
                    val mealNumber =
                        if (targetPickUpCode.isNullOrEmpty()) " " else "#$targetPickUpCode"
                    // Both labels come from the conversion response, not the local detail, so they
                    // show the order type before and after the change as the server recorded it.
                    // Missing fields fall back to empty strings.
                    val map = mapOf(
                        Pair(
                            "meal_number",
                            mealNumber
                        ),
                        Pair(
                            "new_order_type",
                            OrderTypeLabels.orderTypeLabel(
                                type = data?.target_type ?: "",
                                tableNum = data?.target_table_num ?: "",
                                barTabName = data?.target_bar_tab_name ?: ""
                            ),
                        ),
                        Pair(
                            "original_order_type",
                            OrderTypeLabels.orderTypeLabel(
                                type = data?.source_type ?: "",
                                tableNum = data?.source_table_num ?: "",
                                barTabName = data?.source_bar_tab_name ?: ""
                            ),
                        ),
                        Pair("operator", data?.operator ?: ""),
                        Pair("change_time", data?.operate_at ?: "")
                    )
                    printOrderTypeConvertPaper(map, )
                } else {
                    ToastManager.hide()
                    ToastHelper.showErrorRes()
                    clearCancelReason()
                }
            }
        }
    }


    fun setOnCompleted(onCompleted: (() -> Unit)?) {
        this.onCancelAction = onCompleted
    }

    fun getTabName(): MutableState<String> {
        return tabName
    }

    fun setOrderCount(count: Int?) {
        this.orderCount = count
    }

    //获取用户会员信息
    fun getCrmUserInfo(vId: String?) {
        viewModelScope.launch {
            val crmResult =
                getCRMRepository().customerDetailForCheckout(
                    vId
                )
            if (crmResult.isSuccess) {
                val crmUserInfo = crmResult.getOrNull()!!
                // A missing point summary or current point value gives 0 points.
                crmUserInfo.point_count = (crmUserInfo.point_info?.current_point ?: 0L).toInt()
                getOrderSource().customer.value = crmUserInfo
                launchRefresh()
                // The dialog is shown only when the user lacks the "add_customer_in_sale"
                // permission.
                getOrderSource().showDialog.value =
                    !UserPermissionUtil.checkPermission(
                        permissionStr = "add_customer_in_sale"
                    )
            }
        }
    }
}
