package com.fensaren.module_crm.address;

import keys.ViewModelKeys;
import modules.ViewModelKeyProvider;

public final class AddNewAddressViewModelKey implements ViewModelKeyProvider {
  public static String getKey() {
    // The key derives from the class-name string, so it follows that string.
    return ViewModelKeys.toKey(AddNewAddressViewModelName.getClassName());
  }
}
