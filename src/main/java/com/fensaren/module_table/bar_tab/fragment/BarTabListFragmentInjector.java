/*
 * Contract the component object is cast to so it can inject a BarTabListFragment.
 */
package com.fensaren.module_table.bar_tab.fragment;

public interface BarTabListFragmentInjector {
    void injectBarTabListFragment(BarTabListFragment barTabListFragment);
}
