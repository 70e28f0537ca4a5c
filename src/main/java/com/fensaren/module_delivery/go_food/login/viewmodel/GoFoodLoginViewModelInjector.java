package com.fensaren.module_delivery.go_food.login.viewmodel;

import com.fensaren.module_delivery.common.repository.DeliveryRepository;

/**
 * Sets the DeliveryRepository that GoFoodLoginViewModel inherits as a lateinit field.
 */
public final class GoFoodLoginViewModelInjector {
  private GoFoodLoginViewModelInjector() {
  }

  public static void injectDeliveryRepository(GoFoodLoginViewModel instance, DeliveryRepository deliveryRepository) {
    instance.deliveryRepository = deliveryRepository;
  }
}
