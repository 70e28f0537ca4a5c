/*
 * Returns the DeliveryOrderOperationViewModel class name as a key string, after a not-null check
 * on the constant.
 */
package com.fensaren.module_delivery.order_detail;

import dagger.internal.Preconditions;

public final class DeliveryOrderOperationViewModelMapKey {
  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(DeliveryOrderOperationViewModelClassName.viewModelClassName());
 }
}
