/*
 * Supplies the fully qualified LanguageSettingViewModel class name as a fixed string.
 */
package com.fensaren.orderpin.main.view_model;

public final class LanguageSettingViewModelName {
    public static String getClassName() {
        return "com.fensaren.orderpin.main.view_model.LanguageSettingViewModel";
    }
}
