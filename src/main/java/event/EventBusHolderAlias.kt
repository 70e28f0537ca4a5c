package event

/** EventBusHolder (app.event) under the name some callers import from here. */
typealias EventBusHolder = app.event.EventBusHolder
