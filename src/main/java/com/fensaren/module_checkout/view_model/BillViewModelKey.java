/*
 * Returns the BillViewModel class name, throwing NullPointerException if it is null.
 */
package com.fensaren.module_checkout.view_model;

import dagger.internal.Preconditions;

public final class BillViewModelKey {

    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(BillViewModelName.getViewModelName());
    }
}
