package order

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the print job pages that the shop's printers were added, changed or deleted.
 */
object PrintEventBus {
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    fun eventFlow(): Flow<String> = events.asSharedFlow()

    fun post(event: String) {
        events.tryEmit(event)
    }
}
