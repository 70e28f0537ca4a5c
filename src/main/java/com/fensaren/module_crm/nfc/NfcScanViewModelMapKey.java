package com.fensaren.module_crm.nfc;

import sf.a_2;

public final class NfcScanViewModelMapKey implements a_2 {
  public static String viewModelKey() {
    // The key comes from the class name string, so it changes whenever that string does.
    return if_.d.d(NfcScanViewModelClassName.viewModelClassName());
 }
}
