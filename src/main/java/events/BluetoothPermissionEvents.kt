package events

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Results of printer connections ("success" / "failed"), for the screens that show them.
 */
object BluetoothPermissionEvents {
    val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** The object itself, for callers that reach it through `instance`. */
    val instance: BluetoothPermissionEvents
        get() = this
}
