package event

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Ids of shifts that were just ended (ShiftManagementViewModel.endShift emits them). */
object ShiftEndEvents {
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    fun flow(): MutableSharedFlow<String> = events
}

/** The shift screens' view of the shift events: the ended shift ids. */
object ShiftEventBus {
    val shiftStatus: SharedFlow<String>
        get() = ShiftEndEvents.flow()
}
