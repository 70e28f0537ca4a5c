package com.fensaren.module_home.new_ui;

public final class HomeViewModelBindingKey implements sf.a_2 {
  public static String getBindingKey() {
    // The key is derived from the class name, so renaming HomeViewModel changes it.
    return if_.d.d(HomeViewModelClassName.getName());
  }
}
