package com.fensaren.orderpin.main.view_model;

import keyutil.ViewModelKeys;

import keyprovider.ViewModelKeyProvider;

public final class AddPaymentTerminalViewModelKeyProvider implements ViewModelKeyProvider {
    /**
     * Changing the name string in AddPaymentTerminalViewModelName changes this key.
     */
    public static String getKey() {
        return ViewModelKeys.keyOf(AddPaymentTerminalViewModelName.getClassName());
    }
}
