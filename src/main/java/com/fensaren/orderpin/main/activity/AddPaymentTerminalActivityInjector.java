package com.fensaren.orderpin.main.activity;

/**
 * Hilt_AddPaymentTerminalActivity casts its generated component to this interface; the component implements it.
 */
public interface AddPaymentTerminalActivityInjector {
  void injectAddPaymentTerminalActivity(AddPaymentTerminalActivity addPaymentTerminalActivity);
}
