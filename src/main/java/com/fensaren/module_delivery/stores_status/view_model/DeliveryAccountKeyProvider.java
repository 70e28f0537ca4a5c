/*
 * Returns the DeliveryAccountViewModel class name as a key, throwing if it is null.
 */
package com.fensaren.module_delivery.stores_status.view_model;

import dagger.internal.Preconditions;

public final class DeliveryAccountKeyProvider {
  public static java.lang.String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(DeliveryAccountViewModelName.getViewModelClassName());
  }
}
