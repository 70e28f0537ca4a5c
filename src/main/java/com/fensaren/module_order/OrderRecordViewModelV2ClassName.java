/*
 * Gives the fully qualified OrderRecordViewModelV2 class name as a fixed string.
 */
package com.fensaren.module_order;

public final class OrderRecordViewModelV2ClassName {
  public static String getName() {
    return "com.fensaren.module_order.OrderRecordViewModelV2";
  }
}
