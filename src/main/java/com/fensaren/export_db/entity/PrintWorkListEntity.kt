package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

/**
 * One print job for one printer. printWorkStatus goes 0 (queued), 1 (content assembled),
 * 10 (printed); printJobStatus is Pending, Failed or Expired. The task's own fields are the
 * embedded customData columns.
 */
@Entity(
    tableName = "print_work_list",
    primaryKeys = ["printId", "printerSn"],
    indices = [Index(value = ["nextRetryTime"])],
)
data class PrintWorkListEntity(
    var id: Int? = null,
    var shopId: String = "",
    var printerSn: String = "",
    var printerName: String = "",
    var orderType: String = "",
    var printId: String = "",
    @Embedded
    var customData: CustomData? = null,
    var printWorkStatus: Int? = null,
    var printWorkFailRetry: Boolean? = null,
    var orderInfo: String = "",
    var addWorkTime: String = "",
    var addWorkTimestamp: Long = 0,
    var models: String? = null,
    @ColumnInfo(defaultValue = "0")
    var retryCount: Int = 0,
    @ColumnInfo(defaultValue = "0")
    var nextRetryTime: Long = 0,
    @ColumnInfo(defaultValue = "Pending")
    var printJobStatus: String = "Pending",
) {
    /**
     * A new job: name is the job's displayed add time, print_condition the task's condition.
     */
    @Ignore
    constructor(
        id: Int?,
        shopId: String,
        printerSn: String,
        printerName: String,
        orderType: String,
        printId: String,
        customData: CustomData?,
        printWorkStatus: Int? = null,
        print_condition: String,
        name: String,
        addWorkTimestamp: Long = 0,
        printJobStatus: String = "Pending",
    ) : this(
        id = id,
        shopId = shopId,
        printerSn = printerSn,
        printerName = printerName,
        orderType = orderType,
        printId = printId,
        customData = customData,
        printWorkStatus = printWorkStatus,
        addWorkTime = name,
        addWorkTimestamp = addWorkTimestamp,
        printJobStatus = printJobStatus,
    ) {
        customData?.print_condition = print_condition
    }
}
