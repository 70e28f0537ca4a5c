/*
 * Holds one app-wide shared flow that carries EventModel values between emitters and collectors.
 */
package app.event

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

@Suppress("MemberVisibilityCanBePrivate")
object EventBus {
    val events = MutableSharedFlow<EventModel>()
}
