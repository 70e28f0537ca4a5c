/*
 * Hilt_DeliveryStoresStatusActivity casts its component to this interface and calls it once to
 * inject the activity.
 */
package com.fensaren.module_delivery.stores_status;

public interface DeliveryStoresStatusInjector {
  void injectDeliveryStoresStatusActivity(DeliveryStoresStatusActivity deliveryStoresStatusActivity);
}
