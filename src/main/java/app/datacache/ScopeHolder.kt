/*
 * Holds one process-wide nullable coroutine Job that any caller can read or replace.
 */
package app.datacache

import kotlinx.coroutines.Job

object ScopeHolder {
    var scope: Job? = null
}
