package cds

import com.fensaren.data.cds.model.CDSModel

/** The customer displays set up on this device (cds.CDSManager's list), as the bar tab page reads them. */
object CdsStore {
    fun getCdsModels(): List<CDSModel> = CDSManager.getModels()
}
