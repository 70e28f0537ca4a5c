/*
 * Supplies the fully qualified ShopeeLoginViewModel class name that the matching key provider
 * returns.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel;

public final class ShopeeLoginViewModelName {
  public static java.lang.String getViewModelClassName() {
    return "com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel";
  }
}
