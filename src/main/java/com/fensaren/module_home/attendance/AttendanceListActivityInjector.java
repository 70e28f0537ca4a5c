/*
 * Hilt_AttendanceListActivity casts its component to this interface and calls it once to inject
 * the activity.
 */
package com.fensaren.module_home.attendance;

public interface AttendanceListActivityInjector {
  void injectAttendanceListActivity(AttendanceListActivity attendanceListActivity);
}
