/*
 * Returns the OnlinePayViewModel class name, throwing NullPointerException if it is null.
 */
package com.fensaren.module_checkout.online_pay;

import dagger.internal.Preconditions;

public final class OnlinePayViewModelKey {

    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(OnlinePayViewModelName.getViewModelName());
    }
}
