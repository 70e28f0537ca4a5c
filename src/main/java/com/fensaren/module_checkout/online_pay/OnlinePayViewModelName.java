package com.fensaren.module_checkout.online_pay;

/**
 * Supplies the fully qualified OnlinePayViewModel class name as a fixed string.
 */
public final class OnlinePayViewModelName {

    public static String getViewModelName() {
        return "com.fensaren.module_checkout.online_pay.OnlinePayViewModel";
    }
}
