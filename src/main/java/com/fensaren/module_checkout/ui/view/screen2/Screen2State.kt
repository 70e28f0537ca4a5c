/*
 * Holds the Compose state shared by the second-screen views: bill order, order detail, current
 * page key, confirm model and customer info. Getters return the MutableState objects themselves,
 * so writing .value through one updates every composable reading it. Only the confirm model is
 * hidden, read by value and changed through setConfirmModel.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.CheckoutConfirmModel

class Screen2State {
    /**
     * The JvmName renames the generated property getter so it does not clash on the JVM with the
     * declared getBillOrder(). The same applies to orderDetail.
     */
    @get:JvmName("billOrderState") val billOrder = mutableStateOf<BillOrderModel?>(null)
    @get:JvmName("orderDetailState") val orderDetail = mutableStateOf<OrderDetailModel?>(null)
    private val pageKey = mutableStateOf(Screen2PageKeys.confirmPrice)

    private val confirmModel = mutableStateOf<CheckoutConfirmModel?>(null)

    fun getBillOrder(): MutableState<BillOrderModel?> {
        return billOrder
    }

    fun getOrderDetail(): MutableState<OrderDetailModel?> {
        return orderDetail
    }

    fun getConfirmModel(): CheckoutConfirmModel? {
        return confirmModel.value
    }

    fun getPageKey(): MutableState<String> {
        return pageKey
    }

    /** The page shown on the customer display (a [Screen2PageKeys] key). */
    val currentPage: MutableState<String>
        get() = pageKey

    /**
     * pages, both currentPage forms, both page forms and getPageKey() all return the single
     * pageKey object, so a write through any of them switches the same page.
     */
    val pages: MutableState<String>
        get() = pageKey

    fun page(): MutableState<String> = pageKey
    fun currentPage(): MutableState<String> = pageKey

    /** Same state as [page]. */
    val page: MutableState<String>
        get() = pageKey

    /** The member whose tip the customer display asks for (null: none). */
    val customerInfo = mutableStateOf<Any?>(null)

    fun updateCustomerInfo(info: Any?) {
        customerInfo.value = info
    }

    fun setConfirmModel(value: CheckoutConfirmModel?) {
        confirmModel.value = value
    }
}
