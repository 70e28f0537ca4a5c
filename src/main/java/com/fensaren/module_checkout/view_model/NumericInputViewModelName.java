package com.fensaren.module_checkout.view_model;

/**
 * Supplies the fully qualified NumericInputViewModel class name as a fixed string.
 */
public final class NumericInputViewModelName {

    public static String getViewModelName() {
        return "com.fensaren.module_checkout.view_model.NumericInputViewModel";
    }
}
