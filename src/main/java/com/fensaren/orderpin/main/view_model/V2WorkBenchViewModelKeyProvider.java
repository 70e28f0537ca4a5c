package com.fensaren.orderpin.main.view_model;

import keyutil.ViewModelKeys;

import keyprovider.ViewModelKeyProvider;

public final class V2WorkBenchViewModelKeyProvider implements ViewModelKeyProvider {
    /**
     * Changing the name string in V2WorkBenchViewModelName changes this key.
     */
    public static String getKey() {
        return ViewModelKeys.keyOf(V2WorkBenchViewModelName.getClassName());
    }
}
