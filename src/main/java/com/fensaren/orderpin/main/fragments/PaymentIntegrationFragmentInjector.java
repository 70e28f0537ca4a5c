package com.fensaren.orderpin.main.fragments;

/**
 * Hilt_PaymentIntegrationFragment casts its generated component to this interface; the component implements it.
 */
public interface PaymentIntegrationFragmentInjector {
  void injectPaymentIntegrationFragment(PaymentIntegrationFragment paymentIntegrationFragment);
}
