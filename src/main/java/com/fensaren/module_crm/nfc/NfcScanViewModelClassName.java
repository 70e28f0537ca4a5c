/*
 * Returns the fully qualified NfcScanViewModel class name as a constant string.
 */
package com.fensaren.module_crm.nfc;

public final class NfcScanViewModelClassName {
  public static String viewModelClassName() {
    return "com.fensaren.module_crm.nfc.NfcScanViewModel";
 }
}
