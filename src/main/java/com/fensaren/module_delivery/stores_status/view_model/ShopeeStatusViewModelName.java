/*
 * Supplies the fully qualified ShopeeStatusViewModel class name that the matching key provider
 * returns.
 */
package com.fensaren.module_delivery.stores_status.view_model;

public final class ShopeeStatusViewModelName {
  public static java.lang.String getViewModelClassName() {
    return "com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel";
  }
}
