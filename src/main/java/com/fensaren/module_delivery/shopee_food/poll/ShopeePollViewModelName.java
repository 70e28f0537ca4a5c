/*
 * Supplies the fully qualified ShopeePollViewModel class name for the matching key provider.
 */
package com.fensaren.module_delivery.shopee_food.poll;

public final class ShopeePollViewModelName {
  public static java.lang.String getViewModelClassName() {
    return "com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel";
  }
}
