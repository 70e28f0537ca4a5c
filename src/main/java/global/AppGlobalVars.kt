package global

import cds.CDSManager
import com.fensaren.data.cds.model.CDSModel

/** App-wide values read by the screens. */
object AppGlobalVars {
    /** The customer displays set up on this device and present (cds.CDSManager). */
    val cachedCdsModels: List<CDSModel>
        get() = CDSManager.getModels()
}
