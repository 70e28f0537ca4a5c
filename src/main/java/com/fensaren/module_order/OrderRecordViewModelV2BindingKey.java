package com.fensaren.module_order;

public final class OrderRecordViewModelV2BindingKey implements sf.a_2 {
  public static String getBindingKey() {
    // The key is derived from the class name, so renaming OrderRecordViewModelV2 changes it.
    return if_.d.d(OrderRecordViewModelV2ClassName.getName());
  }
}
