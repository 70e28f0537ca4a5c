/*
 * Suspends until the flow completes, handing each value to an AttendanceEventCollector bound to
 * this scope.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectAttendanceEvents(
    flow: Flow<Any>,
    fragment: HomeFragment,
) {
    flow.collect(AttendanceEventCollector(fragment, this))
}
