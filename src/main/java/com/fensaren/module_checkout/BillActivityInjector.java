/*
 * Declares the one method a component implements to inject a BillActivity.
 */
package com.fensaren.module_checkout;

public interface BillActivityInjector {

    void injectBillActivity(BillActivity activity);
}
