package com.fensaren.module_order.common_order;

public final class CommonOrderViewModelBindingKey implements sf.a_2 {
  public static String getBindingKey() {
    // The key is derived from the class name, so renaming CommonOrderViewModel changes it.
    return if_.d.d(CommonOrderViewModelClassName.getName());
  }
}
