/*
 * Returns HomeViewModel's class name as a binding key, failing if it is null.
 */
package com.fensaren.module_home.new_ui;

import dagger.internal.Preconditions;

public final class HomeViewModelBindingKey {
  public static String getBindingKey() {
    return Preconditions.checkNotNullFromProvides(HomeViewModelClassName.getName());
  }
}
