/*
 * App-wide shared flow of print work entities; with no replay, values emitted while nothing
 * collects are lost.
 */
package app.printwork

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.flow.MutableSharedFlow

object PrintWorkFlowHolder {
    val flow = MutableSharedFlow<PrintWorkListEntity>()
}
