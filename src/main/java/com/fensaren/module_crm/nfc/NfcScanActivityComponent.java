/*
 * Injection method that Hilt_NfcScanActivity casts its component to and calls.
 */
package com.fensaren.module_crm.nfc;

public interface NfcScanActivityComponent {
  void injectNfcScanActivity(NfcScanActivity activity);
}
