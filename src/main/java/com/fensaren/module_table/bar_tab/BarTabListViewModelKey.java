/*
 * Returns BarTabListViewModel's class name as a key string, failing if that name is null.
 */
package com.fensaren.module_table.bar_tab;

import dagger.internal.Preconditions;

public final class BarTabListViewModelKey {
    public static String providerKey() {
        return Preconditions.checkNotNullFromProvides(BarTabListViewModelClassName.getViewModelClassName());
    }
}
