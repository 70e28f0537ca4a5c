/*
 * Holds the fully qualified class name of the Israel invoice view model.
 */
package com.fensaren.module_crm.invoice;

public final class IsraelInvoiceViewModelName {
  public static String getClassName() {
    return "com.fensaren.module_crm.invoice.IsraelInvoiceViewModel";
  }
}
