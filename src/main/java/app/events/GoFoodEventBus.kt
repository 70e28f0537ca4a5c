package app.events

/** GoFood's platform service status events ("event_platform_service_status_(ab)normal") on EventBus. */
object GoFoodEventBus {
    val events
        get() = EventBus.events
}
