package app.datacache

import kotlinx.coroutines.a2_2

object ScopeHolder {
    /**
     * Starts null and is never assigned here, so callers must handle null.
     */
    var scope: a2_2? = null
}
