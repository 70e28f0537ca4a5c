/*
 * Holds the payment screen's UI values as Compose MutableState objects: quantity, bill number, pay
 * method, error message, order detail, gift cards and checkout result. Getters hand out the state
 * objects, so callers read and write .value directly. copyTo pushes the current values into
 * another instance.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4

class Screen2UiState {
    private val quantity = mutableStateOf(10)
    /**
     * The JvmName keeps the property getter from clashing on the JVM with the declared
     * getBillNo(). The same holds for payMethod, errorMsg and checkoutResult.
     */
    @get:JvmName("billNoState") val billNo = mutableStateOf("")
    @get:JvmName("payMethodState") val payMethod = mutableStateOf("")
    @get:JvmName("errorMsgState") val errorMsg = mutableStateOf("")
    private val orderDetail = mutableStateOf<OrderDetailV4?>(null)
    private val giftCards = mutableStateOf<List<GiftCardDetailModel>?>(null)
    @get:JvmName("checkoutResultState") val checkoutResult = mutableStateOf<BillCheckoutResultModel?>(null)

    /**
     * copyTo assigns values into the target's existing state objects, so the target's readers
     * recompose. The order detail and checkout result models are shared by reference, not
     * duplicated. quantity and giftCards are not copied and keep the target's own values.
     */
    fun copyTo(state: Screen2UiState) {
        state.getBillNo().value = billNo.value
        state.getPayMethod().value = payMethod.value
        state.getErrorMsg().value = errorMsg.value
        state.getOrderDetail().value = orderDetail.value
        state.getCheckoutResult().value = checkoutResult.value
    }

    fun getQuantity(): MutableState<Int> {
        return quantity
    }

    fun getBillNo(): MutableState<String> {
        return billNo
    }

    fun getErrorMsg(): MutableState<String> {
        return errorMsg
    }

    fun getOrderDetail(): MutableState<OrderDetailV4?> {
        return orderDetail
    }

    fun getGiftCards(): MutableState<List<GiftCardDetailModel>?> {
        return giftCards
    }

    fun getCheckoutResult(): MutableState<BillCheckoutResultModel?> {
        return checkoutResult
    }

    fun getPayMethod(): MutableState<String> {
        return payMethod
    }
}
