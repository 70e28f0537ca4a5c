/*
 * Contract the component object is cast to so it can inject a TableFragment.
 */
package com.fensaren.module_table.ui.tableList;

public interface TableFragmentInjector {
    void injectTableFragment(TableFragment tableFragment);
}
