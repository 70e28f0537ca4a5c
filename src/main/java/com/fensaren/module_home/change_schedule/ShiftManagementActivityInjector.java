/*
 * Injection entry that Hilt_ShiftManagementActivity reaches by casting its generated component.
 */
package com.fensaren.module_home.change_schedule;

public interface ShiftManagementActivityInjector {
  void injectShiftManagementActivity(ShiftManagementActivity activity);
}
