package com.fensaren.module_delivery.shopee_food.login.viewmodel;

import keyprovider.ViewModelKeyProvider;
import viewmodelkeys.ViewModelKeys;

public final class ShopeeLoginKeyProvider implements ViewModelKeyProvider {
  /**
   * Key follows the paired class name string, so renaming one shifts both.
   */
  public static java.lang.String getViewModelKey() {
    return ViewModelKeys.keyFor(ShopeeLoginViewModelName.getViewModelClassName());
  }
}
