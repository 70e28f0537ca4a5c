package com.fensaren.module_checkout.view_model;

/**
 * The key is derived from BillViewModelName, so a rename changes the key.
 */
public final class BillViewModelKey implements sf.a_2 {

    public static String getViewModelKey() {
        return if_.d.d(BillViewModelName.getViewModelName());
    }
}
