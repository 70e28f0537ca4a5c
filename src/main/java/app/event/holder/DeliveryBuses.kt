package app.event.holder

/** The delivery login prompts ("event_to_login"), on DualEventFlowHolder.primaryEvents. */
object DeliveryEventBus {
    val loginEvents
        get() = DualEventFlowHolder.primaryEvents
}

/** VeltaLia's platform service status events, on EventFlowHolder. */
object VeltaLiaEventBus {
    val events
        get() = EventFlowHolder.events
}

/** ShopeeFood's platform service status events, on EventFlowRelay. */
object ShopeeFoodEventBus {
    val events
        get() = EventFlowRelay.events
}
