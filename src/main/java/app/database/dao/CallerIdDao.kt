/*
 * Room DAO for the caller_id table, with every query except insert and update scoped to one
 * company_id. Insert replaces rows whose key already exists, and update matches rows by primary
 * key. The list queries return the most recently updated rows first, and the dialog list keeps
 * only rows whose is_show_dialog matches the flag.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fensaren.export_db.entity.CallerIDEntity

/**
 * Room generates the implementation at build time, and an unknown table or column in a query fails
 * the build.
 */
@Dao
interface CallerIdDao {

    /**
     * CallerID
     * 插入
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCallerIds(callerID: Array<CallerIDEntity>)

    /**
     * 查询
     */
    @Query("select * from caller_id where phone=:phone and company_id=:companyId")
    suspend fun getCallerId(companyId: String, phone: String): CallerIDEntity?

    /**
     * 查询
     */
    @Query("select * from caller_id where company_id=:companyId order by update_at desc")
    suspend fun getAllCallerIds(companyId: String): MutableList<CallerIDEntity>?

    /**
     * 按弹窗标记查询
     */
    @Query("select * from caller_id where company_id=:companyId and is_show_dialog=:is_show_dialog order by update_at desc")
    suspend fun getAllDialogCallerIds(
        companyId: String,
        is_show_dialog: Boolean = true
    ): MutableList<CallerIDEntity>?

    /**
     * 删除
     */
    @Query("delete from caller_id where phone=:phone and company_id=:companyId")
    suspend fun deleteCallerId(companyId: String, phone: String)

    /**
     * 更新
     */
    @Update
    suspend fun updateCallerId(callerID: CallerIDEntity)

    /**
     * 查询数量
     */
    @Query("select count(*) from caller_id where company_id=:companyId")
    suspend fun countCallerIds(companyId: String) : Int


}
