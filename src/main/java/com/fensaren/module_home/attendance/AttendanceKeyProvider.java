package com.fensaren.module_home.attendance;

import keyprovider.ViewModelKeyProvider;
import viewmodelkeys.ViewModelKeys;

public final class AttendanceKeyProvider implements ViewModelKeyProvider {
  /**
   * Key follows the paired class name string, so renaming one shifts both.
   */
  public static java.lang.String getViewModelKey() {
    return ViewModelKeys.keyFor(AttendanceViewModelName.getViewModelClassName());
  }
}
