package com.fensaren.data.change_schedule.exception

/** Clock-in/out overlaps another punch (code 15020). */
class ChangeScheduleClockConflictTimeException : Exception()

/** Already clocked in/out (code 15023). */
class ChangeScheduleClockDuplicateException : Exception()

/** The staff member has no role to clock in with (code 15022). */
class ChangeScheduleClockNoRoleException : Exception()

/** Staff are still clocked in when settling (code 28015). */
class ChangeScheduleClockNotCloseException : Exception()

/** The staff member has no attendance PIN (code 15024). */
class ChangeScheduleClockPINNotSetException : Exception()

/** A shift is already open (codes 28002 / 28003). */
class ChangeScheduleHadCurrentShiftException : Exception()

/** The shift feature is turned off for the shop (code 28004). */
class ChangeScheduleShiftFeatureIsCloseException : Exception()

/** A shift is still open when settling (code 28009). */
class ChangeScheduleShiftNotCloseException : Exception()

/** Tips are not entered yet when settling (code 28010). */
class ChangeScheduleTipsNotEntryException : Exception()
