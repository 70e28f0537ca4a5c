package com.fensaren.module_delivery.order_list;

import sf.a_2;

public final class DeliveryOrderListViewModelMapKey implements a_2 {
  public static String viewModelKey() {
    // Built from the class name string, so the key moves with any change to it.
    return if_.d.d(DeliveryOrderListViewModelClassName.viewModelClassName());
 }
}
