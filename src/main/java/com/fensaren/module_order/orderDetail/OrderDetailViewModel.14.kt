package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.common.ui.ToastManager
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import app.events3.OrderListEvents
import app.printer.helper.PrinterHelper
import app.printer.tag.PrintTagManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import kotlinx.coroutines.launch

class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository
) : OrderBaseViewModel() {

    var tableId: String = ""
    var pendingTextState = mutableStateOf("")
    var isLoading2 = mutableStateOf(false)
    var bottomSheetVisible = mutableStateOf(false)

    fun dishRefund(quantity: Int, pinCode: String, completeInvoke: () -> Unit, failInvoke: () -> Unit) {
        viewModelScope.launch {
            setInputText(StringUtils.getString(R.string.common_loading))
            // Falls back to "other" when the selected index is outside the reason list
            val reason =
                if (getSelectedTabIndex().value >= getSeatNames().size) "other" else getSeatNames()[getSelectedTabIndex().value]
            // The remark is sent only when the reason is "Other reason" and the filter text is not
            // blank. Otherwise an empty remark goes with the request.
            val remarkValue =
                if (reason == "Other reason" && getTableFilter().value.isNotBlank()) getTableFilter().value else ""
            tableRepository.returnDishes(
                ShopUtil.getShopId2(shopRepository),
                getOrderId(),
                getSelectedDish().value?.id ?: "",
                quantity,
                remarkValue,
                reason,
                pinCode
            ).onSuccess { dishRefundResultModel ->
                viewModelScope.launch {
                    // Runs in its own coroutine, so the reset, refresh events and detail reload
                    // below do not wait for it.
                    DishRefundSubmit(dishRefundResultModel)
                }
                completeInvoke()
                // Clears the selection state once the refund succeeds.
                getSelectedDish().value = null
                setShopId("")
                getKitchenBusy().value = false
                // Carries tableId so the table list knows which table changed.
                emitWithDebugLog(
                    OrderListEvents.refreshEvents,
                    EventModel("event_table_list_refresh", listOf(tableId))
                )
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                refreshOrderDetail()
            }.onFailure {
                failInvoke()
                // API errors show the server message, and no toast appears when that message is
                // null. Any other error shows the generic refund-failed toast.
                if (it is CommonApiException) {
                    it.msg?.let { it1 -> ToastHelper.showErrorText(it1) }
                } else {
                    ToastHelper.showFailureIcon(R.string.dishes_refund_failed)
                }
            }
            // Runs after both the success and the failure path.
            clearSearchKeyword()
        }
    }

    private val _showWalletBalance = mutableStateOf(false)
    private val _walletData = mutableStateOf<WalletResult?>(null)

    val payType = mutableStateOf(-1)

    fun printOrderTypeConvertPaper(printData: Map<String, Any>) {
        viewModelScope.launch {
            val printer =
                printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))
            PrinterHelper.printList(
                panelKey = "order_type_convert",
                universalPrinter = printer,
                isShowLoading = true,
                printSuccess = {},
                getCallbackPrintData = {
                    printData.toJsonString()
                }
            )
        }
    }


    fun printTag() {
        viewModelScope.launch {
            val printTagManager = PrintTagManager(orderRepository,shopRepository,printerRepository,
                cloudPrinterRepository)
            // Falls back to an empty order id when no order detail is loaded.
            printTagManager.printTag(getOrderDetail().value?.orderId?:"",{
                // Mirrors the print manager's loading state into the UI flag.
                isLoading2.value = it 
            },{ ToastHelper.showLoadingText(R.string.printer_hint) })
        }
    }


}
