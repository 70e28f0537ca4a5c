package com.fensaren.orderpin.main.view_model;

import keyutil.ViewModelKeys;

import keyprovider.ViewModelKeyProvider;

public final class PaymentTerminalViewModelKeyProvider implements ViewModelKeyProvider {
    /**
     * Changing the name string in PaymentTerminalViewModelName changes this key.
     */
    public static String getKey() {
        return ViewModelKeys.keyOf(PaymentTerminalViewModelName.getClassName());
    }
}
