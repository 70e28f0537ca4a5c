package app.eventlog

/**
 * One user action for the behaviour log: what was done, by whom, in which shop and country, and
 * its data.
 */
data class EventLogEntry(
    val action: String,
    val userId: String,
    val shopId: String,
    val countryCode: String,
    val data: Any?
)
