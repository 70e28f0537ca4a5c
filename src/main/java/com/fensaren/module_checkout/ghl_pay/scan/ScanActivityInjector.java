/*
 * Declares the one method a component implements to inject this package's ScanActivity.
 */
package com.fensaren.module_checkout.ghl_pay.scan;

public interface ScanActivityInjector {

    void injectGhlPayScanActivity(ScanActivity activity);
}
