package appstate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.merge

/**
 * App-wide state events the screens listen to: a clock-in/out finished, the attendance status
 * changed, the shift detail needs reloading, and the app's foreground/visibility.
 */
object AppStateHolder {
    internal val clockDoneFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 16)
    internal val attendanceChangedFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 16)
    private val shiftRefreshFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 16)

    /** Whether the app is in the foreground. */
    val foregroundFlow = MutableStateFlow(true)

    /** Whether the home screen is visible. */
    val visibleFlow = MutableStateFlow(true)

    /** true once a clock-in/out is done: the attendance screen closes. */
    fun finishSharedFlow(): MutableSharedFlow<Boolean> = clockDoneFlow

    /** A clock-in/out finished: the staff list reloads. */
    fun clockingInProgress(): MutableSharedFlow<Boolean> = clockDoneFlow

    /** The attendance status was reloaded (after the PIN was entered): the staff list reloads. */
    fun pinInputVisible(): MutableSharedFlow<Boolean> = attendanceChangedFlow

    /** Every attendance event. */
    fun getEventFlow(): Flow<Any?> = merge(clockDoneFlow, attendanceChangedFlow)

    /** true when the shift detail should be queried again. */
    fun refreshFlow(): MutableSharedFlow<Boolean> = shiftRefreshFlow
}
