/*
 * Returns the address view model class name as a key, checked non-null by Dagger.
 */
package com.fensaren.module_crm.address;

import dagger.internal.Preconditions;

public final class AddNewAddressViewModelKey {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(AddNewAddressViewModelName.getClassName());
  }
}
