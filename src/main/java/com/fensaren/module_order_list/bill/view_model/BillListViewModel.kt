/*
 * Holds one order's bills as Compose state and fills them on a view-model coroutine. It looks up
 * the shop id first, then fetches the bills, and shows a toast with the error message on failure.
 */
package com.fensaren.module_order_list.bill.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.launch

class BillListViewModel (
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
): ViewModel(){
    /**
     * 账单列表
     */
    var billList = mutableStateListOf<OrderBillModel>()
    val loading = mutableStateOf(false)


    /**
     * 根据订单id获取账单
     */
    fun getBillListByOrderId(orderId: String?) {
        if (orderId == null) {
            return
        }

        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = orderRepository.getBillListByOrderId(orderId, shopId)
            // Clearing before the result is checked means a failed or item-less response leaves
            // the list empty instead of keeping the previous order's bills.
            billList.clear()
            result.onSuccess { model ->
                model?.items?.let {
                    billList.clear()
                    billList.addAll(it)
                }
            }
            result.onFailure { e ->
                ToastHelper.showInfoText(e.message ?: "")
            }
        }
    }
}
