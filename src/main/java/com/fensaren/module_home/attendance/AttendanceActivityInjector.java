package com.fensaren.module_home.attendance;

/**
 * Hilt_AttendanceActivity casts its generated component to this interface; the component implements it.
 */
public interface AttendanceActivityInjector {
  void injectAttendanceActivity(AttendanceActivity attendanceActivity);
}
