/*
 * Supplies the fully qualified OrderOperationViewModel class name as a constant string.
 */
package com.fensaren.module_order_list.detail.view_model;

public final class OrderOperationViewModelName {
    public static java.lang.String viewModelName() {
        return "com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel";
    }
}
