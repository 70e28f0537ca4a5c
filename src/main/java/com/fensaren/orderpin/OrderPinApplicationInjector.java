package com.fensaren.orderpin;

import com.fensaren.orderpin.print.AutoPrintManager;

/**
 * Hilt_OrderPinApplication casts its generated component to this interface. The static method
 * sets the application's @Inject field.
 */
public interface OrderPinApplicationInjector {
  void injectOrderPinApplication(OrderPinApplication orderPinApplication);

  static void injectPrintManager(OrderPinApplication instance, AutoPrintManager autoPrintManager) {
    instance.autoPrintManager = autoPrintManager;
  }
}
