/*
 * Injects a BarTabListActivity; Hilt_BarTabListActivity casts its component to this interface.
 */
package com.fensaren.module_table.bar_tab;

public interface BarTabListActivityInjector {
    void injectBarTabListActivity(BarTabListActivity barTabListActivity);
}
