/*
 * Returns CDSViewModelName's class-name string, checked non-null as a provided value.
 */
package com.fensaren.orderpin.main.cds;

import dagger.internal.Preconditions;

public final class CDSViewModelKeyProvider {
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(CDSViewModelName.getName());
  }
}
