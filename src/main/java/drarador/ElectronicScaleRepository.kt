/*
 * Keeps one electronic scale record per device, keyed by this device's unique id.
 * addElectronicScale looks up the existing record and either updates it, keeping its creation
 * time, or inserts a new one. Every method suspends and must run in a coroutine.
 */
package drarador

import app.database.dao.ElectronicScaleDao
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.export_db.entity.ElectronicScaleEntity

class ElectronicScaleRepository(
    private val electronicScaleDao: ElectronicScaleDao
) {
    suspend fun addElectronicScale(electronicScale: ElectronicScaleEntity) {
        val existingElectronicScale = findByUniqueDeviceId()

        if (existingElectronicScale != null) {
            electronicScale.create_at = existingElectronicScale.create_at
            electronicScale.update_at = TimeUtils.getNowMills()
            electronicScaleDao.updateElectronicScale(electronicScale)
        } else {
            // Both timestamps come from separate clock reads, so they can differ by a few
            // milliseconds.
            electronicScale.create_at = TimeUtils.getNowMills()
            electronicScale.update_at = TimeUtils.getNowMills()
            electronicScaleDao.insertElectronicScale(electronicScale)
        }
    }

    suspend fun findByUniqueDeviceId(): ElectronicScaleEntity? {
        val uniqueDeviceId = DeviceUtils.getUniqueDeviceId() // Get the unique device ID
        return electronicScaleDao.getElectronicScale(uniqueDeviceId)
    }
    /**
     * Writes the entity as given, leaving create_at and update_at untouched.
     */
    suspend fun updateElectronicScale(electronicScale: ElectronicScaleEntity) {
        electronicScaleDao.updateElectronicScale(electronicScale)
    }

}
