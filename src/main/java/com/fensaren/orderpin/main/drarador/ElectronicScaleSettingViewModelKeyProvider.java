package com.fensaren.orderpin.main.drarador;

import hiltkeys.ViewModelKeys;
import hiltproviders.ViewModelKeyProvider;

public final class ElectronicScaleSettingViewModelKeyProvider implements ViewModelKeyProvider {
  public static String getName() {
    // The key is ViewModelKeys applied to ElectronicScaleSettingViewModelName's name.
    return ViewModelKeys.keyFor(ElectronicScaleSettingViewModelName.getName());
  }
}
