/*
 * Returns a fixed string naming the cash box view model's class.
 */
package com.fensaren.module_home.cash_box;

public final class CashBoxViewModelName {
  public static String getViewModelClassName() {
    return "com.fensaren.module_home.cash_box.CashBoxViewModel";
  }
}
