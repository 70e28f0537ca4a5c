/*
 * Places an order from the state held in CommonOrderViewModel and reports the outcome through
 * onResult. invoke runs a chain of guard checks, builds the request from cart items, table,
 * delivery platform and customer data, and calls the order repository. A failed guard or a failed
 * create shows an error and reports false. A successful create hands off to onOrderCreated, which
 * prints labels, may confirm the order, clears the shared view-model state and emits refresh
 * events. That view-model state is read before the request and reset afterwards, so the order of
 * these steps matters.
 */
package com.fensaren.module_order.common_order

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerConsigneeInfoModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.createOrderRequestParams
import app.common.ui.SecondaryEventHolder
import app.common.ui.ToastManager
import app.events3.OrderListEvents
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

/**
 * loggedIn decides the print targets, whether success is reported at once or only after the screen
 * lock, and whether the unlogged-customer event is sent.
 */
class PlaceOrderCoroutine(
    private val onResult: (isSuccess: Boolean) -> Unit,
    private val viewModel: CommonOrderViewModel,
    private val loggedIn: Boolean
) {

    /**
     * Each guard returns early after one false result, so the callback fires at most once on the
     * failure paths.
     */
    suspend operator fun invoke() {
        if (!ShopUtil.isFareV2Enabled()) {
            ToastHelper.showErrorRes(R.string.common_fee_v1_not_support)
            onResult.invoke(false)
            return
        }
        // Only eat-first-pay-later in-store orders that are not gift cards need a table, and
        // either the view model's own table id or the selected one satisfies the check.
        if (viewModel.shopName.value == "eat_first_pay_later"
            && viewModel.orderType == "in-store" && !viewModel.isGiftCard
        ) {
            val selectedTableId = viewModel.getSelectedTableId()
            if (viewModel.tableId.isEmpty() && selectedTableId.isEmpty()) {
                ToastHelper.showErrorRes(R.string.table_empty_tips1)
                onResult.invoke(false)
                return
            }
        }

        // A blank pick-meal number is allowed; only a non-blank one must pass checkAlphanumeric.
        if (!viewModel.pickMealNumber.value.isNullOrBlank()) {
            if (!viewModel.checkAlphanumeric(viewModel.pickMealNumber.value)) {
                ToastHelper.showErrorRes(R.string.order_input_meal_number_error)
                onResult.invoke(false)
                return
            }
        }

        //购物车是否为空
        if (viewModel.cartItems.isEmpty()) {
            ToastHelper.showErrorRes(R.string.common_fail)
            onResult.invoke(false)
            return
        }

        // The loading text is set only once every guard has passed.
        viewModel.setInputText(StringUtils.getString(R.string.common_loading))

        //下单操作
        val isSelfDelivery = viewModel.orderType == "self_delivery"
        val customer = viewModel.orderPrintQueue.getCustomer().value as CustomerModel
        //配送地址列表
        val deliveryAddressList = customer.delivery_address ?: emptyList()
        //默认配送地址
        val defaultIndex = viewModel.peopleDiningNumberState.value
        // The dining-number state is reused here as an index into the customer's addresses, for
        // example index 1 with two addresses picks the second, while index 5 gives null through
        // getOrNull instead of throwing.
        val tmpDeliveryAddress = if(isSelfDelivery && defaultIndex != null){
            deliveryAddressList.getOrNull(defaultIndex)
        }else{
            null
        }
        //下单传值信息
        val consigneeInfo = if(tmpDeliveryAddress != null || customer.user_id?.isNotEmpty() == true){
            CustomerConsigneeInfoModel(
                address = tmpDeliveryAddress?.location,
                consignee_name = tmpDeliveryAddress?.contact_name,
                consignee_phone = tmpDeliveryAddress?.contact_number,
                customer_user_id = customer.user_id
            )
        }else{
            null
        }
        // Fills the address detail in place before sending, and does nothing when there is no
        // address.
        consigneeInfo?.address?.detail = consigneeInfo?.address?.getLocationDetail()
        val orderRepository = viewModel.getOrderRepository()
        val resultCreate = orderRepository.orderCreate(
            shopId = ShopUtil.getShopId2(viewModel.getShopRepository()),
            dishItems = viewModel.cartItems.map {
                val openPrice = it.openPrice.value
                // Only weighed dishes send a weight, parsed from the entered text to weightPlaces;
                // other dishes send null.
                val weight = if(it.dishModel.is_weight_dishes == true) MoneyFormatter.parseNumber(it.weight.value, MoneyFormatter.weightPlaces).toDouble() else null
                it.createOrderRequestParams(openPrice = openPrice, weight = weight, seatingNumber = it.seatNumber)
            },
            orderType = viewModel.orderType,
            tableId = viewModel.tableId.ifEmpty { viewModel.getSelectedTableId() },
            courierPlatform = (if(isSelfDelivery) viewModel.selectedDeliveryPlatformState.value?.platform else null) ?: "",
            isSystemDeliveryPlatform = viewModel.selectedDeliveryPlatformState.value?.is_customized,
            orderRemarks = viewModel.remarkState.value,
            fetchNumber = viewModel.pickMealNumber.value,
            tabCount = viewModel.tabCount.value,
            consigneeAddress = consigneeInfo,
            paperlessRemark = viewModel.remark,
            isGiftCard = viewModel.isGiftCard,
            refund_version = "v2"
        )
        // A failed create never reaches onOrderCreated, so no labels print and no state is reset.
        resultCreate.onSuccess {
            onOrderCreated(it)
        }
        resultCreate.exceptionOrNull()?.let {
            // Invalid dishes are passed back to the view model, while any other failure only
            // reports false.
            if(it is OrderDishesInvalidException){
                viewModel.handleOrderError(it, it.failedDishesItems)
            }
            onResult.invoke(false)
        }

        //界面reset操作
        viewModel.clearSearchKeyword()
    }

    private suspend fun onOrderCreated(createResult: OrderCreateResultModel) {
        var orderType = ""
        var ruleId = "new_order_auto_confirm"
        var subType = ""

        val selectedDeliveryPlatform = viewModel.selectedDeliveryPlatformState.value

        // 非自配送的外卖平台按手动录入单处理
        if (viewModel.orderType == "self_delivery" && selectedDeliveryPlatform?.platform != "self_delivery") {
            orderType = "online"
            subType = "manual_input"
            ruleId = "thirdparty_new_order_input"
        } else {
            orderType = "in_store"
            subType = viewModel.orderType
            if (viewModel.orderType == "bar_tab") { //bar_tab 需要转成 inStore
                subType = "in_store"
            }
        }

        val orderPrintModel = OrderPrintModel().apply {
            orderId = createResult.order_id ?: ""
            this.orderType = orderType
            this.subType = subType
            tableId = viewModel.tableId.ifEmpty { viewModel.getSelectedTableId() }
            // The sub-order id is kept only when the view model's own table id is set, but
            // labelExtendId always carries it.
            subOrderId = if(viewModel.tableId.isNotEmpty()) createResult.sub_order_id ?: "" else ""
            labelExtendId = createResult.sub_order_id ?: ""
            operatorId = viewModel.getUserRepository().getUserId2()
            orderSource = if (orderType == "online") "manual" else "merchant"
        }
        // Null targets leave target selection to printOrderLabels; gift cards and logged-in
        // sessions limit printing to preparation.
        val printTargets = if(viewModel.isGiftCard || loggedIn) listOf("preparation") else null
        val printSuccessList = ShopUtil.printOrderLabels(viewModel.getShopRepository(), ruleId, orderPrintModel, 3, printTargets)

        // The order is confirmed only when the preparation label actually printed.
        if (printSuccessList.contains("preparation")) {
            viewModel.getOrderRepository().confirmOrder(ShopUtil.getShopId2(viewModel.getShopRepository()), createResult.order_id ?: "")
        }

        // 记录下单的座位号
        if (viewModel.confirmEnabled2.value == true) {
            OrderSelectedSeatRecord.add(createResult.order_id ?: "", viewModel.saleNumState.value.toString())
        }

        // Both the table number and a positive tab count count as a seat choice; a null tab count
        // is treated as 0.
        viewModel.isShowTableEate.value =
            ShopUtil.getOrderSetting()?.order_by_seat == true
                    && viewModel.shopName.value == "eat_first_pay_later"
                    && viewModel.orderType == "in-store"
                    && (!viewModel.selectedTableNum.value.isNullOrBlank() || viewModel.tabCount.value?:0 > 0)

        // The order id is stored before reset, which keeps it out of the cleared state.
        viewModel.setOrderIdValue(createResult.order_id ?: "")

        if (!loggedIn) {
            SecondaryEventHolder.eventFlow.emitWithDebugLog(EventModel("crm_event_unlogin_customer"))
            ToastHelper.showErrorRes(R.string.order_success)
        } else {
            if (UserPermissionUtil.checkNoPermission("check_out")) {
                viewModel.shopVersionShown.value = true
            } else {
                onResult.invoke(true)
            }
        }

        // 下单刷新操作
        if (viewModel.tableId.isNotEmpty()) {
            OrderListEvents.refreshEvents.emit(EventModel("event_table_list_refresh", listOf(viewModel.tableId)))
        }
        // The main order refresh is emitted for every successful order, while the table list
        // refresh needs a table id.
        ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
        viewModel.reset()
        viewModel.refreshEmptyTableList()
        viewModel.selectedTableNum.value = ""
        viewModel.pickMealNumber.value = ""
        viewModel.remarkState.value = ""
        viewModel.orderPrintQueue.getSwipeCardState().postValue(false)
        // Replacing the customer with an empty model is what the cast in invoke reads on the next
        // order.
        viewModel.orderPrintQueue.getCustomer().value = CustomerModel()
        // Logged-in sessions end here. Without the check_out permission the result callback never fires
        // and the notice is shown instead; otherwise it already fired above. Only
        // logged-out sessions lock the screen and report success afterwards.
        if (loggedIn) return
        // The screen lock request comes before success is reported.
        viewModel.callTryLockScreenAfterOrderDishes()
        onResult.invoke(true)
    }
}
