/*
 * Contract the component object is cast to so it can inject a TableActivity.
 */
package com.fensaren.module_table.ui.tableList;

public interface TableActivityInjector {
    void injectTableActivity(TableActivity tableActivity);
}
