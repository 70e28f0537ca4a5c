package com.fensaren.module_delivery.order_detail;

import sf.a_2;

public final class DeliveryOrderOperationViewModelMapKey implements a_2 {
  public static String viewModelKey() {
    // The key is derived from the class name string above, so the two change together.
    return if_.d.d(DeliveryOrderOperationViewModelClassName.viewModelClassName());
 }
}
