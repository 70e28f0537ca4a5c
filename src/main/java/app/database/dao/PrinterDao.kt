/*
 * Room access to the printer table, scoped by shop_id. Lookups go by numeric id or by shop plus
 * serial number. Lists can also be filtered by printer_command_type and come newest first by
 * create_at. Inserting a printer that conflicts with an existing one replaces it, and the LiveData
 * variants emit again whenever the table changes.
 */
package app.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.fensaren.export_db.entity.PrinterEntity

@Dao
interface PrinterDao {
    @Query("select * from printer where id=:id")
    suspend fun findPrinterById(id: Int): PrinterEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrinter(printer: PrinterEntity)

    /**
     * The element type is nullable, so callers must handle null entries.
     */
    @Query("select * from printer where shop_id=:shopId order by create_at desc")
    suspend fun listPrintersByShop(shopId: String): List<PrinterEntity?>

    @Query("select * from printer where shop_id=:shopId and printer_command_type=:printerCommandType order by create_at desc")
    fun observePrintersByCommandType(shopId: String, printerCommandType: String): LiveData<List<PrinterEntity>?>

    @Query("select * from printer where shop_id=:shopId order by create_at desc")
    fun observePrintersByShop(shopId: String): LiveData<List<PrinterEntity?>?>


    /**
     * Returns null when the shop has no printer with this serial.
     */
    @Query("select * from printer where shop_id=:shopId and sn=:sn")
    suspend fun findPrinterBySn(shopId: String, sn: String): PrinterEntity?

    @Query("delete from printer where shop_id=:shopId and sn=:sn")
    suspend fun deletePrinterBySn(shopId: String, sn: String)


    @Query("select * from printer where shop_id=:shopId and printer_command_type=:printerCommandType order by create_at desc")
    suspend fun listPrintersByShopAndCommandType(
        shopId: String,
        printerCommandType: String
    ): List<PrinterEntity?>

    @Query("delete from printer where id=:id")
    suspend fun deletePrinterById(id: Int)
}
