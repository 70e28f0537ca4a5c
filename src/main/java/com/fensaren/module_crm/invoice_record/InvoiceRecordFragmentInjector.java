package com.fensaren.module_crm.invoice_record;

/**
 * Hilt_InvoiceRecordFragment casts its generated component to this interface; the component implements it.
 */
public interface InvoiceRecordFragmentInjector {
  void injectInvoiceRecordFragment(InvoiceRecordFragment invoiceRecordFragment);
}
