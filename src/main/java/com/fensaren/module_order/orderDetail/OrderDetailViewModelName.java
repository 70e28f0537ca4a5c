/*
 * Gives the fully qualified OrderDetailViewModel class name as a fixed string.
 */
package com.fensaren.module_order.orderDetail;

public final class OrderDetailViewModelName {
    public static java.lang.String viewModelName() {
        return "com.fensaren.module_order.orderDetail.OrderDetailViewModel";
    }
}
