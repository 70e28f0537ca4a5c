/*
 * Returns the DeliveryOrderListViewModel class name as a key string, after a not-null check.
 */
package com.fensaren.module_delivery.order_list;

import dagger.internal.Preconditions;

public final class DeliveryOrderListViewModelMapKey {
  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(DeliveryOrderListViewModelClassName.viewModelClassName());
 }
}
