package com.fensaren.module_delivery.login;

import sf.a_2;

public final class DeliveryLoginViewModelMapKey implements a_2 {
  public static String viewModelKey() {
    // Derived from the class name string, so the key changes when that string does.
    return if_.d.d(DeliveryLoginViewModelClassName.viewModelClassName());
 }
}
