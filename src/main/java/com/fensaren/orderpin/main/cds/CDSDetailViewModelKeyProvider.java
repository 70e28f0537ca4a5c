/*
 * Returns CDSDetailViewModelName's class-name string after Dagger's non-null check for provided
 * values.
 */
package com.fensaren.orderpin.main.cds;

import dagger.internal.Preconditions;

public final class CDSDetailViewModelKeyProvider {
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(CDSDetailViewModelName.getName());
  }
}
