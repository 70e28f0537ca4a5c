package com.fensaren.orderpin.main.view_model;

import keyutil.ViewModelKeys;

import keyprovider.ViewModelKeyProvider;

public final class LanguageSettingViewModelKeyProvider implements ViewModelKeyProvider {
    /**
     * Changing the name string in LanguageSettingViewModelName changes this key.
     */
    public static String getKey() {
        return ViewModelKeys.keyOf(LanguageSettingViewModelName.getClassName());
    }
}
