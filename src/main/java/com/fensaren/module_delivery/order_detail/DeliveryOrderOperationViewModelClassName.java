/*
 * Returns the fully qualified DeliveryOrderOperationViewModel class name as a constant string.
 */
package com.fensaren.module_delivery.order_detail;

public final class DeliveryOrderOperationViewModelClassName {
  public static String viewModelClassName() {
    return "com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel";
 }
}
