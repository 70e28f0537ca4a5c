package com.fensaren.module_order_list.detail.ui.view.drawerView.model

import com.fensaren.module_delivery.common.model.OrderCancelInfoVO
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.OrderAddressInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.OrderInvoiceInfoVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO

/**
 * 订单详情页
 */
data class OrderDetailBodyVO(
    // 订单id
    val orderId: String,
    // 订单类型
    val type: String,
    // 订单商品信息
    val productInfo: List<OrderProductInfoVO>? = null,
    // 账单信息
    val billInfo: List<BillInfoVO>? = null,
    // 客户信息
    val customerInfo: OrderCustomerVO? = null,
    // 地址信息
    val addressInfo: OrderAddressInfoVO? = null,
    // 退款信息
    val refundInfoVO: OrderRefundInfoVO? = null,
    // 发票信息
    val invoiceInfo: OrderInvoiceInfoVO? = null,
    // 订单取消信息
    val cancelInfo: OrderCancelInfoVO? = null,
)
