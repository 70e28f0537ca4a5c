package com.fensaren.module_delivery.shopee_food.poll;

import keyprovider.ViewModelKeyProvider;
import viewmodelkeys.ViewModelKeys;

public final class ShopeePollKeyProvider implements ViewModelKeyProvider {
  /**
   * Key follows the paired class name string, so renaming one shifts both.
   */
  public static java.lang.String getViewModelKey() {
    return ViewModelKeys.keyFor(ShopeePollViewModelName.getViewModelClassName());
  }
}
