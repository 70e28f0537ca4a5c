/*
 * Room access to print_work_list, where each row is a print job for a shop and printer. Reads
 * return one-off lists or LiveData that emits again whenever the table changes. The retry path is
 * queryAndIncreaseRetryByShop: it reads a printer's unfinished rows and, in the same transaction,
 * hands their ids to increaseRetryAndUpdateStatus, whose SQL schedules the next attempt and moves
 * Pending jobs to Failed or Expired.
 */
package app.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.fensaren.export_db.entity.PrintWorkListEntity

@Dao
interface PrintWorkDao {

    /**
     * Failed and Expired are the final states written by increaseRetryAndUpdateStatus, so this
     * feed lists jobs that will not be retried.
     */
    @Query("SELECT * FROM print_work_list WHERE shopId = :shopId AND printJobStatus IN ('Failed', 'Expired') and printWorkStatus <10 ")
    @Transaction
    fun observeFailedByShop(shopId: String): LiveData<List<PrintWorkListEntity>>

    /**
     * Returns null when no row matches all three keys.
     */
    @Query("select * from print_work_list where shopId =:shopId and taskId =:taskId and printerSn=:printerSn")
    @Transaction
    fun findPrintWork(shopId: String, taskId: String, printerSn: String): PrintWorkListEntity?

    @Update
    @Transaction
    suspend fun updatePrintWork(item: PrintWorkListEntity)


    // 简单查询
    @Query("select* FROM print_work_list WHERE printId IN (:printIds) AND shopId = :shopId AND printerSn = :printerSn")
    suspend fun findByPrintIds(printIds: List<String>, printerSn: String, shopId: String): List<PrintWorkListEntity>?


    @Query("delete FROM print_work_list where printerSn=:printerSn and shopId =:shopId")
    @Transaction
    fun deleteByPrinterAndShop(printerSn: String, shopId: String)

    // 查询未完成的同时+1，返回查询的列表
    @Transaction
    suspend fun queryAndIncreaseRetryByShop(
        shopId: String,
        completeStatusCode: Int?,
        printerSn: String,
        time: Long, fail: Boolean?
    ): List<PrintWorkListEntity>? {
        // A null completeStatusCode makes the SQL comparison NULL, so no rows match and nothing is
        // updated.
        val savedList = findUnfinishedSince(shopId, completeStatusCode, printerSn, time)
        if (savedList.isNotEmpty()) {
            val printIds = savedList.map { it.printId }
            // Every row here already has the requested printerSn, so this list repeats one value.
            val printerSns = savedList.map { it.printerSn }
            increaseRetryAndUpdateStatus(printIds, printerSns, System.currentTimeMillis(), fail = fail)
        }
        // These entities were read before the update, so their retryCount and printJobStatus are
        // the old values.
        return savedList
    }

    // 查询未完成的
    @Query("select * from print_work_list where shopId =:shopId and printWorkStatus <:completeStatusCode and printerSn =:printerSn and addWorkTimestamp >:time")
    @Transaction
    fun findUnfinishedSince(shopId: String, completeStatusCode: Int?, printerSn: String, time: Long): List<PrintWorkListEntity>

    /**
     * SET expressions read the row's old values. Example: a Pending row with retryCount 3, added
     * two minutes ago, retry enabled and fail false, becomes retryCount 4 with nextRetryTime
     * now+60000 and stays Pending; the next call gives Failed. Retry fields change on every
     * matched row, but only Pending rows change status.
     */
    @Query("""UPDATE print_work_list SET retryCount = MIN(retryCount + 1, 5),nextRetryTime = 
        CASE (retryCount + 1)
            WHEN 1 THEN :now
            WHEN 2 THEN :now + 10000
            WHEN 3 THEN :now + 30000
            WHEN 4 THEN :now + 60000
            ELSE :now + 300000
        END,
    printJobStatus =
            CASE
                -- 非 Pending 状态，保持原状态（Failed / Expired 不可再变）
                WHEN printJobStatus != 'Pending' THEN printJobStatus

                -- 以下逻辑只对 Pending 生效
                -- 超过 10 分钟，直接过期（最高优先级）
                WHEN (:systemTime - addWorkTimestamp) > 600000 THEN 'Expired'

                -- 未开启重试
                WHEN printWorkFailRetry = 0 THEN 'Failed'

                -- 外部连接失败
                WHEN :fail = 1 THEN 'Failed'

                -- 超过最大重试次数
                WHEN (retryCount + 1) >= 5 THEN 'Failed'

                -- 仍可重试
                ELSE 'Pending'
            END

    WHERE printId IN (:printIds)
    AND printerSn IN (:printerSns)""")
    /**
     * now sets nextRetryTime, while systemTime is the clock for the 600000 ms expiry check. A null
     * fail binds NULL, which never equals 1.
     */
    suspend fun increaseRetryAndUpdateStatus(
        printIds: List<String>,
        printerSns: List<String>,
        now: Long,
        systemTime: Long? = System.currentTimeMillis(),
        fail: Boolean? = false
    )


    // 删除老数据
    @Transaction
    @Query("delete from print_work_list where addWorkTimestamp <:time and shopId =:shopId and printWorkStatus =:completeStatusCode")
    suspend fun deleteOlderThanByStatus(time: Long, shopId: String, completeStatusCode: Int?)

    // 清空数据
    @Transaction
    @Query("delete from print_work_list where addWorkTimestamp <:time and shopId =:shopId")
    suspend fun deleteOlderThanByShop(time: Long, shopId: String)


    /**
     * Returns how many rows were deleted.
     */
    @Query("DELETE FROM print_work_list WHERE printId IN (:printIds) AND shopId = :shopId AND printerSn = :printerSn")
    suspend fun deleteByPrintIds(printIds: List<String>, printerSn: String, shopId: String): Int


    /**
     * Conflicting rows are skipped, and their entries in the returned row ids are -1.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE, entity = PrintWorkListEntity::class)
    suspend fun insertAll(vararg item: PrintWorkListEntity): List<Long>


    /**
     * As with findUnfinishedSince, a null completeStatusCode yields an empty list.
     */
    @Query("select * from print_work_list where shopId =:shopId and printWorkStatus <:completeStatusCode")
    @Transaction
    fun observeUnfinishedByShop(shopId: String, completeStatusCode: Int?): LiveData<List<PrintWorkListEntity>>
}
