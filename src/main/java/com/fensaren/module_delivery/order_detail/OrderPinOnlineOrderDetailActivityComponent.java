/*
 * Injection method that Hilt_OrderPinOnlineOrderDetailActivity casts its component to and calls.
 */
package com.fensaren.module_delivery.order_detail;

public interface OrderPinOnlineOrderDetailActivityComponent {
  void injectOrderPinOnlineOrderDetailActivity(OrderPinOnlineOrderDetailActivity activity);
}
