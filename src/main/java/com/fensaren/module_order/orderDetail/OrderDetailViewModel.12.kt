package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.printer.helper.PrinterHelper
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    val userRepository3: UserRepository,
) : OrderBaseViewModel() {
    var currentUser: User? = null

    lateinit var isRefreshing2: MutableState<Boolean>

    val eventFlow = MutableSharedFlow<EventModel>()

    val isRefreshing3 = mutableStateOf(false)


    val canPrint = mutableStateOf(false)

    val canEditPrice = mutableStateOf(false)

    val loadState4 = mutableStateOf<LoadState>(LoadState.Loading)
    var tableId: String? = null
    val bottomSheetVisible = mutableStateOf<Any?>(null)
    val discountState = mutableStateOf<Any?>(null)

    val isSubmitting = mutableStateOf(false)


    fun clearTemporaryCode() {
        viewModelScope.launch {
            ToastHelper.showLoading()

            val tableRepo = tableRepository
            val shopRepo = shopRepository
            val shopId = ShopUtil.getShopId2(shopRepo)
            val tableCode = getTableCode2()

            val result = tableRepo.clearTemporaryCode(shopId, tableCode)

            // The table-code loading is hidden on both success and failure, before the matching
            // toast.
            result.onSuccess {
                hideTableCodeLoading()
                ToastHelper.showSuccess()
            }

            result.onFailure {
                hideTableCodeLoading()
                ToastHelper.showFailure()
            }
        }
    }

    fun printOrder(isSplitBill: Boolean) {
        viewModelScope.launch {


            val shopRepo = shopRepository
            val serviceType = ShopUtil.getServiceType(shopRepo)
            // The e_menu service type takes precedence over isSplitBill and always prints
            // "origin".
            val printType = if (serviceType == "e_menu") {
                "origin"
            } else if (isSplitBill) {
                "sub"
            } else {
                "parent"
            }

            val fakeSubOrderId: String? = if (printType == "sub") {
                (getOrderDetail().value?.newSubOrders?.size ?: 0).let {
                    // A sub print needs a valid selected index. A null sub-order list counts as
                    // size 0, so the job stops before any printing. With 2 sub orders, index 2
                    // gives 2 - 1 < 2 and returns.
                    if (it - 1 < getSelectedIndex()) return@launch
                }
                // Falls back to the whole order id when the selected sub order has no id.
                getOrderDetail().value?.newSubOrders?.getOrNull(getSelectedIndex())?.id ?: getOrderIdState().value
            } else {
                getOrderIdState().value
            }


            // Set by the printer callbacks below
            val hasPhysicalPrinter = Ref.BooleanRef()
            // Both flags start false, and only the printer callbacks set them.
            var hasUniversalPrinter = Ref.BooleanRef()

            val order = getOrderDetail().value
            if (order != null) {
                if (isSplitBill) {
                    val currentSubOrder = order.newSubOrders?.getOrNull(getSelectedIndex())
                    if (currentSubOrder != null) {
                        PrinterHelper.printOrderTickets(
                            orderType = PrinterHelper.toCustomerOrderType(order.orderType),
                            universalPrinters = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository)),
                            physicalPrinterAction = {
                                hasPhysicalPrinter.element = true
                            },
                            universalPrinterAction = {
                                hasUniversalPrinter.element = true
                            },
                            coroutine = { ctx, _ ->

                                val result : Boolean? = suspendCoroutine {
                                    // Bridges the callback into a suspend call. The coroutine
                                    // resumes once, with the ticket result.
                                    viewModelScope.launch {
                                        val list  = listOf(
                                            SubOrderModel(
                                                id = currentSubOrder.id,
                                                quantity = currentSubOrder.quantity,
                                                note = currentSubOrder.note,
                                                customerName = currentSubOrder.customerName,
                                            )
                                        )
                                        val result = PrinterHelper.printSubOrderTicket(ctx = ctx, orderId = order.id, subOrders = list)
                                        it.resume(result)
                                    }
                                }
                                hasUniversalPrinter.element = result == true
                            },

                            )
                    }
                } else {
                    PrinterHelper.printOrderTickets(
                        orderType = PrinterHelper.toCustomerOrderType(order.orderType),
                        universalPrinters = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository)),
                        physicalPrinterAction = {
                            hasPhysicalPrinter.element = true
                        },
                        universalPrinterAction = {
                            hasUniversalPrinter.element = true
                        },
                        coroutine = { ctx, _ ->
                            suspendCoroutine<Boolean?> {
                                // In this path the ticket result is not written to a flag, so
                                // hasUniversalPrinter changes only through universalPrinterAction.
                                viewModelScope.launch {
                                    val result = PrinterHelper.printOrderTicket(ctx = ctx, orderModel = order)
                                    it.resume(result)
                                }
                            }
                        },

                        )
                }
            }

            // The print request is sent even when the order detail is null or the selected sub
            // order is missing, and local ticket printing was then skipped.
            val result = printRepository.printOrder(
                shopId = ShopUtil.getShopId2(shopRepository),
                orderId = getOrderIdState().value,
                subOrder = fakeSubOrderId,
                printType = printType,
                printAction = listOf("customer")
            )

            val hasPrintFailure = result == 15006
            val needUserSelectPrinter = result == 27005

            // Only a result of 0 counts as success.
            val printSuccess : Boolean = result == 0


            // Only these branches set canEditPrice. Every other outcome shows the "printing"
            // toast, even when result is not 0, as long as neither branch matched.
            if (hasPhysicalPrinter.element && (needUserSelectPrinter || hasPrintFailure)) {
                canEditPrice.value = true
            } else if (!hasPhysicalPrinter.element && (hasUniversalPrinter.element || hasPrintFailure) && !printSuccess) {
                canEditPrice.value = true
            } else {
                ToastHelper.showSuccessRes(R.string.printer_printing)
            }
        }
    }

}
