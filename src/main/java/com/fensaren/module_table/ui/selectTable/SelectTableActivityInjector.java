package com.fensaren.module_table.ui.selectTable;

/**
 * Hilt_SelectTableActivity casts its generated component to this interface; the component implements it.
 */
public interface SelectTableActivityInjector {
  void injectSelectTableActivity(SelectTableActivity selectTableActivity);
}
