package com.fensaren.orderpin.main.cds;

import hiltkeys.ViewModelKeys;
import hiltproviders.ViewModelKeyProvider;

public final class CDSViewModelKeyProvider implements ViewModelKeyProvider {
  public static String getName() {
    // The key is ViewModelKeys applied to the name from CDSViewModelName.
    return ViewModelKeys.keyFor(CDSViewModelName.getName());
  }
}
