package events

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Requests to the printer settings page: which tab to show ("receipt_printer", "tag_printer") and
 * Bluetooth requests ("event_request_bluetooth_permission", "event_open_bluetooth").
 */
object PrinterEventBus {
    private val pages = MutableSharedFlow<String>(extraBufferCapacity = 16)
    private val bluetooth = MutableSharedFlow<String>(extraBufferCapacity = 16)

    fun pageEvents(): Flow<String> = pages.asSharedFlow()

    fun bluetoothEvents(): Flow<String> = bluetooth.asSharedFlow()

    /** The Bluetooth permission requests, for senders that emit on the flow itself. */
    val bluetoothRequests: MutableSharedFlow<String>
        get() = bluetooth

    fun sendBluetoothEvent(event: String) {
        bluetooth.tryEmit(event)
    }
}
