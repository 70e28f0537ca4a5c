package store

import app.callerid.CallerIdState
import com.fensaren.export_db.entity.CallerIDEntity

/** The caller cards on screen: the calls not yet handled (CallerIdState's pending list). */
object CallerIDStore {
    val entities: List<CallerIDEntity>
        get() = CallerIdState.callerIds
}
