/*
 * Returns the NumericInputViewModel class name, throwing NullPointerException if it is null.
 */
package com.fensaren.module_checkout.view_model;

import dagger.internal.Preconditions;

public final class NumericInputViewModelKey {

    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(NumericInputViewModelName.getViewModelName());
    }
}
