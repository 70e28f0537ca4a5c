/*
 * Returns the fully qualified DeliveryLoginViewModel class name as a constant string.
 */
package com.fensaren.module_delivery.login;

public final class DeliveryLoginViewModelClassName {
  public static String viewModelClassName() {
    return "com.fensaren.module_delivery.login.DeliveryLoginViewModel";
 }
}
