/*
 * Returns CommonOrderViewModel's class name as a binding key, failing if it is null.
 */
package com.fensaren.module_order.common_order;

import dagger.internal.Preconditions;

public final class CommonOrderViewModelBindingKey {
  public static String getBindingKey() {
    return Preconditions.checkNotNullFromProvides(CommonOrderViewModelClassName.getName());
  }
}
