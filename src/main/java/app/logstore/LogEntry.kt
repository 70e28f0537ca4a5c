package app.logstore

/**
 * One line of the app's log: who and where (user, shop, store, country), when, the request trace
 * id and the logged data.
 */
data class LogEntry(
    val logId: String,
    val tag: String,
    val userId: String,
    val shopId: String,
    val storeCode: String,
    val country: String,
    val time: String,
    val xid: String?,
    val data: Any?
)
