package cds

import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.model.CDSNetModel

/** The customer display list as the main screen reads it after loading the shop's CDS setting. */
object CdsCache {
    /** Applies the shop's display setting to the displays set up on this device. */
    fun save(model: CDSNetModel) = CDSManager.applySetting(model)

    fun getCdsList(): List<CDSModel> = CDSManager.getCdsList()
}
