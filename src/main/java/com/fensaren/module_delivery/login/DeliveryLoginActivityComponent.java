/*
 * Injection method that Hilt_DeliveryLoginActivity casts its component to and calls.
 */
package com.fensaren.module_delivery.login;

public interface DeliveryLoginActivityComponent {
  void injectDeliveryLoginActivity(DeliveryLoginActivity activity);
}
