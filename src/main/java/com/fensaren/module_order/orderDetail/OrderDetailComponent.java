/*
 * Injection entry point that Hilt_OrderDetailActivity.inject casts to and calls.
 */
package com.fensaren.module_order.orderDetail;

public interface OrderDetailComponent {
    void injectOrderDetailActivity(com.fensaren.module_order.orderDetail.OrderDetailActivity orderDetailActivity);
}
