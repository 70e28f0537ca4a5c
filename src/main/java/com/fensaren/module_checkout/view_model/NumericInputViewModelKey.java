package com.fensaren.module_checkout.view_model;

/**
 * The key is derived from NumericInputViewModelName, so a rename changes the key.
 */
public final class NumericInputViewModelKey implements sf.a_2 {

    public static String getViewModelKey() {
        return if_.d.d(NumericInputViewModelName.getViewModelName());
    }
}
