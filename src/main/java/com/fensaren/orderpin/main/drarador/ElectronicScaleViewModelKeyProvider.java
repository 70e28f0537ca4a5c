/*
 * Returns ElectronicScaleViewModelName's class-name string, checked non-null as a provided value.
 */
package com.fensaren.orderpin.main.drarador;

import dagger.internal.Preconditions;

public final class ElectronicScaleViewModelKeyProvider {
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(ElectronicScaleViewModelName.getName());
  }
}
