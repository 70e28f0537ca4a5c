/*
 * Hilt_AttendanceListFragment casts its component to this interface and calls it once to inject
 * the fragment.
 */
package com.fensaren.module_home.attendance;

public interface AttendanceListFragmentInjector {
  void injectAttendanceListFragment(AttendanceListFragment attendanceListFragment);
}
