package com.fensaren.module_delivery.order_detail;

import sf.a_2;

public final class DeliveryOrderDetailViewModelMapKey implements a_2 {
  public static String viewModelKey() {
    // The key is built from the class name string, so it changes whenever that string does.
    return if_.d.d(DeliveryOrderDetailViewModelClassName.viewModelClassName());
 }
}
