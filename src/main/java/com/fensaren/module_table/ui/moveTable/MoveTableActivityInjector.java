package com.fensaren.module_table.ui.moveTable;

/**
 * Hilt_MoveTableActivity casts its generated component to this interface; the component implements it.
 */
public interface MoveTableActivityInjector {
  void injectMoveTableActivity(MoveTableActivity moveTableActivity);
}
