package app.bluetooth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Scope for the printer service's background work; one failed job does not cancel the others.
 */
object ServiceScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
