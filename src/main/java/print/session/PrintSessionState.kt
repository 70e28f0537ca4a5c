/*
 * Process-wide shared values; PrintJobBinder.syncToState rebuilds activeKeys.
 */
package print.session

object PrintSessionState {
    val activeKeys = mutableListOf<String>()
    var lastPlatform: String = ""
}
