/*
 * Injector the Hilt component implements to fill a PaymentTerminalFragment's fields.
 */
package com.fensaren.orderpin.main.store_manage.fragment;

public interface PaymentTerminalFragmentInjector {
    void injectPaymentTerminalFragment(PaymentTerminalFragment fragment);
}
