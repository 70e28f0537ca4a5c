/*
 * Declares the single injection entry point for IsraelInvoiceActivity instances.
 */
package com.fensaren.module_crm.invoice;

public interface IsraelInvoiceActivityInjector {

  void injectIsraelInvoiceActivity(IsraelInvoiceActivity israelInvoiceActivity);
}
