/*
 * Returns the fully qualified DeliveryOrderListViewModel class name as a constant string.
 */
package com.fensaren.module_delivery.order_list;

public final class DeliveryOrderListViewModelClassName {
  public static String viewModelClassName() {
    return "com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel";
 }
}
