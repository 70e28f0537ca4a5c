/*
 * Returns the ShopeeLoginViewModel class name as a key, throwing if it is null.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel;

import dagger.internal.Preconditions;

public final class ShopeeLoginKeyProvider {
  public static java.lang.String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ShopeeLoginViewModelName.getViewModelClassName());
  }
}
