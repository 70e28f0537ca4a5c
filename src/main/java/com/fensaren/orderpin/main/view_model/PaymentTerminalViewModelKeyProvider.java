/*
 * Returns the PaymentTerminalViewModel class name as a key, rejecting null through Dagger's
 * provides check.
 */
package com.fensaren.orderpin.main.view_model;

import dagger.internal.Preconditions;

public final class PaymentTerminalViewModelKeyProvider {
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(PaymentTerminalViewModelName.getClassName());
    }
}
