/*
 * Returns the cash box view model class name after Dagger's provides null check.
 */
package com.fensaren.module_home.cash_box;

import dagger.internal.Preconditions;

public final class CashBoxViewModelNameResolver {
  public static String resolveViewModelClassName() {
    return Preconditions.checkNotNullFromProvides(CashBoxViewModelName.getViewModelClassName());
  }
}
