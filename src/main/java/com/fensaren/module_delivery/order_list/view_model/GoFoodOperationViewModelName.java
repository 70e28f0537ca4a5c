/*
 * Supplies the fully qualified GoFoodOperationViewModel class name that the matching key provider
 * returns.
 */
package com.fensaren.module_delivery.order_list.view_model;

public final class GoFoodOperationViewModelName {
  public static java.lang.String getViewModelClassName() {
    return "com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel";
  }
}
