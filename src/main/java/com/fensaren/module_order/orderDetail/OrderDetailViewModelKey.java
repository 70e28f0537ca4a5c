/*
 * Returns OrderDetailViewModelName's class-name string as the key, after a non-null check the
 * constant always passes.
 */
package com.fensaren.module_order.orderDetail;

import dagger.internal.Preconditions;

public final class OrderDetailViewModelKey {
    public static java.lang.String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(com.fensaren.module_order.orderDetail.OrderDetailViewModelName.viewModelName());
    }
}
