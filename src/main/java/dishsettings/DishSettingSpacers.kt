package dishsettings

import cds.CdsCache
import com.fensaren.data.cds.model.CDSModel

/** The customer displays set up on this device, as the cached CDS setting has them (the main screen reloads its list from here). */
object DishSettingSpacers {
    fun getSpacers(): List<CDSModel> = CdsCache.getCdsList()
}
