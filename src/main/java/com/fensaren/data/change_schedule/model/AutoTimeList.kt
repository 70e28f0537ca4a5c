package com.fensaren.data.change_schedule.model

/** The times of day an automatic batch settlement can be set to run at: every full hour. */
val auto_time_list: List<String> = (0..23).map { String.format(java.util.Locale.US, "%02d:00", it) }
