package app.composables

import app.event.EventBusHolder

/*
 * The helper calls of the end-of-day dialog under the names it uses.
 */

/** Shows the PIN lock screen over the current page (lockScreen). */
suspend fun EventBusHolder.awaitEvent() = lockScreen()
