package com.fensaren.module_crm.gift_card;

import keys.ViewModelKeys;
import modules.ViewModelKeyProvider;

public final class GiftCardViewModelKey implements ViewModelKeyProvider {
  public static String getKey() {
    // Key derived from the class-name string; changes whenever that string does.
    return ViewModelKeys.toKey(GiftCardViewModelName.getClassName());
  }
}
