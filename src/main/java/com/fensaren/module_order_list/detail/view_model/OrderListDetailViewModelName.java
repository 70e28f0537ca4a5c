/*
 * Returns, as a constant, the qualified name ending in view_model.OrderDetailViewModel.
 */
package com.fensaren.module_order_list.detail.view_model;

public final class OrderListDetailViewModelName {
    public static java.lang.String viewModelName() {
        return "com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel";
    }
}
