/*
 * Gives the fully qualified OrderRecordViewModel class name as a fixed string.
 */
package com.fensaren.module_order;

public final class OrderRecordViewModelClassName {
  public static String getName() {
    return "com.fensaren.module_order.OrderRecordViewModel";
  }
}
