/*
 * Gives the fully qualified CommonOrderViewModel class name as a fixed string.
 */
package com.fensaren.module_order.common_order;

public final class CommonOrderViewModelClassName {
  public static String getName() {
    return "com.fensaren.module_order.common_order.CommonOrderViewModel";
  }
}
