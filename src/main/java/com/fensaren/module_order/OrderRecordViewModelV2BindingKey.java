/*
 * Returns OrderRecordViewModelV2's class name as a binding key, failing if it is null.
 */
package com.fensaren.module_order;

import dagger.internal.Preconditions;

public final class OrderRecordViewModelV2BindingKey {
  public static String getBindingKey() {
    return Preconditions.checkNotNullFromProvides(OrderRecordViewModelV2ClassName.getName());
  }
}
