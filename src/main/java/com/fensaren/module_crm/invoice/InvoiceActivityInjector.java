/*
 * Declares the single injection entry point for InvoiceActivity instances.
 */
package com.fensaren.module_crm.invoice;

public interface InvoiceActivityInjector {

  void injectInvoiceActivity(InvoiceActivity invoiceActivity);
}
