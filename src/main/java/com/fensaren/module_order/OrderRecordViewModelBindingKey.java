/*
 * Returns OrderRecordViewModel's class name as a binding key, failing if it is null.
 */
package com.fensaren.module_order;

import dagger.internal.Preconditions;

public final class OrderRecordViewModelBindingKey {
  public static String getBindingKey() {
    return Preconditions.checkNotNullFromProvides(OrderRecordViewModelClassName.getName());
  }
}
