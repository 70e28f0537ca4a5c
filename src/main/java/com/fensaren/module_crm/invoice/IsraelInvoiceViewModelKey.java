/*
 * Returns the Israel invoice view model class name as a key, checked non-null.
 */
package com.fensaren.module_crm.invoice;

import dagger.internal.Preconditions;

public final class IsraelInvoiceViewModelKey {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(IsraelInvoiceViewModelName.getClassName());
  }
}
