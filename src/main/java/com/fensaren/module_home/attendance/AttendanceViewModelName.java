/*
 * Supplies the fully qualified AttendanceViewModel class name for AttendanceKeyProvider.
 */
package com.fensaren.module_home.attendance;

public final class AttendanceViewModelName {
  public static java.lang.String getViewModelClassName() {
    return "com.fensaren.module_home.attendance.AttendanceViewModel";
  }
}
