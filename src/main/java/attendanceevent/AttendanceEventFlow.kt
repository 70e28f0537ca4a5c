package attendanceevent

import appstate.AppStateHolder
import kotlinx.coroutines.flow.MutableSharedFlow

/** Attendance events the attendance view model emits; the screens collect them through AppStateHolder. */
object AttendanceEventFlow {
    fun clockInOrOutDoneFlow(): MutableSharedFlow<Boolean> = AppStateHolder.clockDoneFlow

    fun attendanceStatusFlow(): MutableSharedFlow<Boolean> = AppStateHolder.attendanceChangedFlow
}
