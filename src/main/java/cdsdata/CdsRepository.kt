package cdsdata

import cds.CDSManager
import com.fensaren.data.cds.model.CDSModel

/** The customer displays the ordering screen presents on. */
object CdsRepository {
    /** The displays set up on this device that were present when saved. */
    fun availableDisplays(): List<CDSModel> = CDSManager.getModels()
}
