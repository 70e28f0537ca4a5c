/*
 * Returns the fully qualified DeliveryOrderDetailViewModel class name as a constant string.
 */
package com.fensaren.module_delivery.order_detail;

public final class DeliveryOrderDetailViewModelClassName {
  public static String viewModelClassName() {
    return "com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel";
 }
}
