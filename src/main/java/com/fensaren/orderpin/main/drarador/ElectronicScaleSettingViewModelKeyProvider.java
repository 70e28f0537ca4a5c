/*
 * Returns ElectronicScaleSettingViewModelName's class-name string, after Dagger's non-null check
 * applied to provided values.
 */
package com.fensaren.orderpin.main.drarador;

import dagger.internal.Preconditions;

public final class ElectronicScaleSettingViewModelKeyProvider {
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(ElectronicScaleSettingViewModelName.getName());
  }
}
