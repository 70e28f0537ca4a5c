/*
 * Returns the AttendanceViewModel class name as a key, throwing if it is null.
 */
package com.fensaren.module_home.attendance;

import dagger.internal.Preconditions;

public final class AttendanceKeyProvider {
  public static java.lang.String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(AttendanceViewModelName.getViewModelClassName());
  }
}
