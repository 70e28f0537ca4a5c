package com.fensaren.module_crm.invoice;

import keys.ViewModelKeys;
import modules.ViewModelKeyProvider;

public final class InvoiceViewModelKey implements ViewModelKeyProvider {
  public static String getKey() {
    // Key derived from the class-name string; changes whenever that string does.
    return ViewModelKeys.toKey(InvoiceViewModelName.getClassName());
  }
}
