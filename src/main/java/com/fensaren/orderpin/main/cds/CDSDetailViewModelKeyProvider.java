package com.fensaren.orderpin.main.cds;

import hiltkeys.ViewModelKeys;
import hiltproviders.ViewModelKeyProvider;

public final class CDSDetailViewModelKeyProvider implements ViewModelKeyProvider {
  public static String getName() {
    // The key is ViewModelKeys applied to the name from CDSDetailViewModelName.
    return ViewModelKeys.keyFor(CDSDetailViewModelName.getName());
  }
}
