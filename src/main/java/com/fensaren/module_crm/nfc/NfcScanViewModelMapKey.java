/*
 * Returns the NfcScanViewModel class name as a key string, after a not-null check.
 */
package com.fensaren.module_crm.nfc;

import dagger.internal.Preconditions;

public final class NfcScanViewModelMapKey {
  public static String viewModelKey() {
    return Preconditions.checkNotNullFromProvides(NfcScanViewModelClassName.viewModelClassName());
 }
}
