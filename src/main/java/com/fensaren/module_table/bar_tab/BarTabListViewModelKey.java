package com.fensaren.module_table.bar_tab;

import if_.d;

import sf.a_2;

public final class BarTabListViewModelKey implements a_2 {
    public static String providerKey() {
        // The only input is the class-name string above, so the two must stay in step.
        return d.d(BarTabListViewModelClassName.getViewModelClassName());
    }
}
