package app.cashbox.view

import app.event.holder.EventFlowHolder

/** The app's event flow (EventFlowHolder.events). */
internal fun EventFlowHolder.flow() = events
