package com.fensaren.module_home.change_schedule.ui.compat

import app.datacache.DurationFormatter

/** DurationFormatter as the shift views reach it. */
val DurationFormatter.instance: DurationFormatter
    get() = this

/** A duration given in whole minutes as text. */
fun DurationFormatter.formatMinutes(minutes: Long): String = formatDuration(minutes)
