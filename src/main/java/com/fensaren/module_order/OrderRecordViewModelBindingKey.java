package com.fensaren.module_order;

public final class OrderRecordViewModelBindingKey implements sf.a_2 {
  public static String getBindingKey() {
    // The key is derived from the class name, so renaming OrderRecordViewModel changes it.
    return if_.d.d(OrderRecordViewModelClassName.getName());
  }
}
