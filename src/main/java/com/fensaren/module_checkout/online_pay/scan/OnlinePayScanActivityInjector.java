/*
 * Declares the one method a component implements to inject the online payment ScanActivity.
 */
package com.fensaren.module_checkout.online_pay.scan;

public interface OnlinePayScanActivityInjector {

    void injectOnlinePayScanActivity(ScanActivity activity);
}
