package globalevent

import app.events2.EventModelFlow

/** App-wide data events (the store's data changed elsewhere), as the table page listens for them. */
object GlobalEvents {
    val eventFlow get() = EventModelFlow.eventModelFlow
}
