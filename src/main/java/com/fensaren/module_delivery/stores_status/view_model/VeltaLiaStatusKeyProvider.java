package com.fensaren.module_delivery.stores_status.view_model;

import keyprovider.ViewModelKeyProvider;
import viewmodelkeys.ViewModelKeys;

public final class VeltaLiaStatusKeyProvider implements ViewModelKeyProvider {
  /**
   * Key follows the paired class name string, so renaming one shifts both.
   */
  public static java.lang.String getViewModelKey() {
    return ViewModelKeys.keyFor(VeltaLiaStatusViewModelName.getViewModelClassName());
  }
}
