/*
 * Returns the DeliveryLoginViewModel class name as a key string, passed through a not-null check.
 */
package com.fensaren.module_delivery.login;

import dagger.internal.Preconditions;

public final class DeliveryLoginViewModelMapKey {
  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(DeliveryLoginViewModelClassName.viewModelClassName());
 }
}
