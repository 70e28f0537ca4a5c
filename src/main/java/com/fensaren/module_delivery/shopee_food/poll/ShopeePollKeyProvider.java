/*
 * Returns the ShopeePollViewModel class name as a key, throwing if it is null.
 */
package com.fensaren.module_delivery.shopee_food.poll;

import dagger.internal.Preconditions;

public final class ShopeePollKeyProvider {
  public static java.lang.String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ShopeePollViewModelName.getViewModelClassName());
  }
}
