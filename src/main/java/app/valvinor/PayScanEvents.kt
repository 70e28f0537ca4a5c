/*
 * Publishes scanned checkout codes on one app-wide shared flow.
 */
package app.valvinor

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object PayScanEvents {
    val events = MutableSharedFlow<EventModel>()

    @JvmName("eventsFlow")
    fun getEvents() = events

    /** A scanned code that may be missing (nothing is sent then). */
    @JvmName("sendScanCheckoutOrNull")
    suspend fun sendScanCheckout(data: String?) {
        // Here data is smart-cast to String, so this calls the non-null overload rather than
        // itself.
        if (data != null) sendScanCheckout(data)
    }

    /**
     * Nullability is erased on the JVM, so both overloads share one signature; the nullable
     * overload's JvmName keeps them apart.
     */
    suspend fun sendScanCheckout(data: String) {
        events.emitWithDebugLog(
            EventModel("event_ghl_pay_scan_checkout", data)
        )
    }
}
