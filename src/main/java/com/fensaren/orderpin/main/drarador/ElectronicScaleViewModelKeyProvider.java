package com.fensaren.orderpin.main.drarador;

import hiltkeys.ViewModelKeys;
import hiltproviders.ViewModelKeyProvider;

public final class ElectronicScaleViewModelKeyProvider implements ViewModelKeyProvider {
  public static String getName() {
    // The key is ViewModelKeys applied to the name from ElectronicScaleViewModelName.
    return ViewModelKeys.keyFor(ElectronicScaleViewModelName.getName());
  }
}
