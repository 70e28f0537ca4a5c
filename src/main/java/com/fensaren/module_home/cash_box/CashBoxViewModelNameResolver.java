package com.fensaren.module_home.cash_box;

import if_.d;

public final class CashBoxViewModelNameResolver implements sf.a_2 {
  public static String resolveViewModelClassName() {
    // Returns whatever d.d gives for that fixed class name.
    return d.d(CashBoxViewModelName.getViewModelClassName());
  }
}
