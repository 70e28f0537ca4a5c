/*
 * Returns the AddPaymentTerminalViewModel class name as a key, rejecting null through Dagger's
 * provides check.
 */
package com.fensaren.orderpin.main.view_model;

import dagger.internal.Preconditions;

public final class AddPaymentTerminalViewModelKeyProvider {
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(AddPaymentTerminalViewModelName.getClassName());
    }
}
