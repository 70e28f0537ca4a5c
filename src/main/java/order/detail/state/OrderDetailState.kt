/*
 * Keeps the order-detail screen's values in Compose snapshot state, so composables that read them
 * through the getters recompose when a setter changes them. Every field is private and reached
 * only through its getter and setter. copyTo pushes this instance's values into another one. It
 * copies plain values, but shares the cart list, the order-detail holder and the dialog holder by
 * reference, so later writes through either instance show up in both.
 */
package order.detail.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order.common.model.ShopCartModel

class OrderDetailState {

    private val isFirstLoad = mutableStateOf(true)
    private val orderNumber = mutableStateOf("")

    private val keyword = mutableStateOf("")
    private val phone = mutableStateOf("")
    private val remark = mutableStateOf("")
    private val orderStatus = mutableStateOf("")
    private val isLoading = mutableStateOf(true)
    private val isEnabled = mutableStateOf(true)
    private val isRefreshing = mutableStateOf(false)
    /**
     * This is a var so that setCartItems can swap in a whole list object; getCartItems then
     * returns whichever list was set last.
     */
    private var cartItems= mutableStateListOf<ShopCartModel>()
    /**
     * This is a var so that setOrderDetail can replace the whole state holder rather than only its
     * value.
     */
    private var orderDetail = mutableStateOf<OrderDetailModel?>(null)
    private var showDialog = mutableStateOf(false)
    private var isSelectAll = mutableStateOf(false)
    /**
     * It starts at -1, and copyTo writes an item count into the target's field rather than a
     * position.
     */
    private val selectedIndex = mutableStateOf(-1)

    private val tableNumber = mutableStateOf("")
    private val paymentMethod = mutableStateOf("")
    private val shopId = mutableStateOf("")
    private val cancelReason = mutableStateOf("")
    private val remarkText = mutableStateOf("")

    fun setPhone(value: String) {
        phone.value = value
    }

    fun setCancelReason(value: String) {
        cancelReason.value = value
    }

    fun setOrderStatus(value: String) {
        orderStatus.value = value
    }

    fun setPaymentMethod(value: String) {
        paymentMethod.value = value
    }

    fun setOrderNumber(value: String) {
        orderNumber.value = value
    }

    fun setShopId(value: String) {
        shopId.value = value
    }

    fun setRefreshing(value: Boolean) {
        isRefreshing.value = value
    }

    fun setRemark(value: String) {
        remark.value = value
    }

    fun setRemarkText(value: String) {
        remarkText.value = value
    }


    /**
     * keyword, isEnabled, isRefreshing, isSelectAll and isFirstLoad are not carried over, so the
     * target keeps its own values for these.
     */
    fun copyTo(orderDetailState: OrderDetailState) {
        orderDetailState.setOrderNumber(getOrderNumber())
        orderDetailState.setPhone(getPhone())
        orderDetailState.setRemark(getRemark())
        orderDetailState.setOrderStatus(getOrderStatus())
        orderDetailState.setLoading(isLoading())
        orderDetailState.setCartItems(cartItems)
        orderDetailState.setOrderDetail(orderDetail)
        orderDetailState.setTableNumber(getTableNumber())
        orderDetailState.setPaymentMethod(getPaymentMethod())
        orderDetailState.setShopId(getShopId())
        orderDetailState.setCancelReason(getCancelReason())
        orderDetailState.setRemarkText(getRemarkText())
        orderDetailState.showDialog = showDialog
        // While loading, the count is the cart size: 3 cart items give 3. Otherwise it sums item
        // counts over the sub-orders, with a null item list counting as 0: lists of 2, null and 1
        // give 3. A missing detail or sub-order list gives 0.
        if (isLoading()) {
            //加载时，赋值cartItems当列表
            orderDetailState.setSelectedIndex(cartItems.size)
        } else {
            //请求详情接口时，赋值接口中的数据列表
            orderDetailState.setSelectedIndex(orderDetail.value?.hisSubOrders?.sumOf { it.dishesItems.items?.size ?: 0 }
                ?: 0)
        }

    }


    fun getKeyword() = keyword.value

    fun getCartItems() = cartItems

    fun getTableNumber() = tableNumber.value
    fun getSelectedIndex() = selectedIndex.value
    /**
     * This returns the MutableState holder itself, so callers can both observe it and write to it.
     * The same holds for isSelectAll and getShowDialog.
     */
    fun getOrderDetail() = orderDetail
    fun getPhone() = phone.value


    fun getCancelReason() = cancelReason.value
    fun getOrderStatus() = orderStatus.value
    fun isSelectAll() = isSelectAll

    fun getPaymentMethod() = paymentMethod.value

    fun getOrderNumber() = orderNumber.value

    fun getShopId() = shopId.value

    fun getRemark() = remark.value

    fun getRemarkText() = remarkText.value
    fun getShowDialog() = showDialog

    fun isEnabled() = isEnabled.value

    fun isLoading() = isLoading.value

    fun isRefreshing() = isRefreshing.value

    fun setKeyword(value: String) {
        keyword.value = value
    }

    fun setCartItems(value: SnapshotStateList<ShopCartModel>) {
        cartItems = value
    }

    fun setTableNumber(value: String) {
        tableNumber.value = value
    }

    fun setEnabled(value: Boolean) {
        isEnabled.value = value
    }

    fun setSelectedIndex(value: Int) {
        selectedIndex.value = value
    }

    fun setLoading(value: Boolean) {
        isLoading.value = value
    }

    fun setOrderDetail(value: MutableState<OrderDetailModel?>) {
        orderDetail = value
    }

}
