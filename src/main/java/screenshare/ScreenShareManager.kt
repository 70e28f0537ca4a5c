package screenshare

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Screen sharing of the order detail: the requests to share (any value) and whether this device
 * is sharing now.
 */
object ScreenShareManager {
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 1)

    @Volatile
    var isSending: Boolean = false
}
