package com.fensaren.module_checkout.view_model;

/**
 * The key is derived from CalculatorViewModelName, so a rename changes the key.
 */
public final class CalculatorViewModelKey implements sf.a_2 {

    public static String getViewModelKey() {
        return if_.d.d(CalculatorViewModelName.getViewModelName());
    }
}
