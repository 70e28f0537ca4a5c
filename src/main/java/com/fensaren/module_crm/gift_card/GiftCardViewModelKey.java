/*
 * Returns the gift card view model class name as a key, checked non-null.
 */
package com.fensaren.module_crm.gift_card;

import dagger.internal.Preconditions;

public final class GiftCardViewModelKey {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(GiftCardViewModelName.getClassName());
  }
}
