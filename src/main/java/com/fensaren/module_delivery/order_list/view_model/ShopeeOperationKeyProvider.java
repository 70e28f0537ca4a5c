/*
 * Returns the ShopeeOperationViewModel class name as a key, throwing if it is null.
 */
package com.fensaren.module_delivery.order_list.view_model;

import dagger.internal.Preconditions;

public final class ShopeeOperationKeyProvider {
  public static java.lang.String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ShopeeOperationViewModelName.getViewModelClassName());
  }
}
