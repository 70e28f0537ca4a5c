/*
 * Relays Bluetooth adapter on/off strings to collectors through a read-only shared flow.
 */
package events

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bluetooth adapter switched "on" or "off" (from BluetoothMonitorReceiver).
 */
object BluetoothStateEvents {
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    fun stateEvents(): Flow<String> = events.asSharedFlow()

    fun emit(state: String) {
        // tryEmit never suspends, and there is no replay, so a state sent with no collector is
        // dropped.
        events.tryEmit(state)
    }
}
