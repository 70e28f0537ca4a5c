package app.composables

import app.common.util.MoneyFormatter
import app.event.EventBusHolder

/*
 * The helper calls of the end-of-day dialog under the names it uses.
 */

/** The shop's currency sign, e.g. "$". */
fun MoneyFormatter.getCurrencySign(): String = currencySign

/** Shows the PIN lock screen over the current page (lockScreen). */
suspend fun EventBusHolder.awaitEvent() = lockScreen()
