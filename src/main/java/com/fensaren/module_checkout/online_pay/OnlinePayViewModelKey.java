package com.fensaren.module_checkout.online_pay;

/**
 * The key is derived from OnlinePayViewModelName, so renaming the class changes the key.
 */
public final class OnlinePayViewModelKey implements sf.a_2 {

    public static String getViewModelKey() {
        return if_.d.d(OnlinePayViewModelName.getViewModelName());
    }
}
