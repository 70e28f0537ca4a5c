package com.fensaren.module_order.orderDetail;

public final class OrderDetailViewModelKey implements sf.a_2 {
    public static java.lang.String viewModelKey() {
        // Derived from viewModelName(), so renaming the view model class changes this key.
        return if_.d.d(com.fensaren.module_order.orderDetail.OrderDetailViewModelName.viewModelName());
    }
}
