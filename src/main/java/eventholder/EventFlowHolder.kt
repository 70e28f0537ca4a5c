package eventholder

/** The app-wide event holder (app.event.holder.EventFlowHolder) under the package the home page imports. */
typealias EventFlowHolder = app.event.holder.EventFlowHolder
