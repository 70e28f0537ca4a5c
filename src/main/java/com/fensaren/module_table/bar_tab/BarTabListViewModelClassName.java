package com.fensaren.module_table.bar_tab;

public final class BarTabListViewModelClassName {
    // Name of the view model class, used as its key
    public static String getViewModelClassName() {
        // This is a string literal, not a class reference, so renaming or moving the class will
        // not update it.
        return "com.fensaren.module_table.bar_tab.BarTabListViewModel";
    }
}
