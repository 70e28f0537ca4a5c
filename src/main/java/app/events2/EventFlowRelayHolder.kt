package app.events2

/** The store-manage events (EventModelFlow), as MainViewModel names them. */
object EventFlowRelayHolder {
    val events
        get() = EventModelFlow.eventModelFlow
}
