/*
 * App-wide flow of Boolean selection events; one buffer slot with DROP_OLDEST means tryEmit never
 * fails and replaces any unread value.
 */
package app.events2

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object SelectionEventFlow {
    val selectionEvents = MutableSharedFlow<Boolean>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
