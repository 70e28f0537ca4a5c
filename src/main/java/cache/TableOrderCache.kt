package cache

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The orders that arrived for each table since it was last opened (table id -> order ids), filled
 * from the order push messages; opening the table hands them to the order page and clears them.
 */
object TableOrderCache {

    val ordersByTable: MutableMap<String?, SnapshotStateList<String>> = HashMap()

    /** The same map under the names other callers use. */
    val orders: MutableMap<String?, SnapshotStateList<String>> get() = ordersByTable

    val instance: TableOrderCache get() = this

    fun getOrderIdMap(): MutableMap<String?, SnapshotStateList<String>> = ordersByTable

    fun tableListMap(): MutableMap<String?, SnapshotStateList<String>> = ordersByTable
}
