/*
 * Room DAO for the drarador table. Insert replaces a conflicting row, lookup is by device_id, and
 * update matches by primary key.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fensaren.export_db.entity.ElectronicScaleEntity

@Dao
interface ElectronicScaleDao {

    /**
     * 插入实体
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertElectronicScale(electronicScale: ElectronicScaleEntity)

    /**
     * This returns null when no row matches, and Room returns the first row when several match.
     */
    @Query("select * from drarador where device_id=:deviceId")
    suspend fun getElectronicScale(deviceId: String): ElectronicScaleEntity?

    /**
     * 更新实体
     */
    @Update
    suspend fun updateElectronicScale(electronicScale: ElectronicScaleEntity)
}
