package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * An incoming call's number, one row per phone per company, with the customer found for it.
 * create_at is the first call, update_at the latest.
 */
@Entity(tableName = "caller_id", primaryKeys = ["company_id", "phone"])
data class CallerIDEntity(
    @ColumnInfo(name = "company_id")
    var companyId: String = "",
    var phone: String = "",
    var user_id: String = "",
    @ColumnInfo(name = "name")
    var user_name: String = "",
    @ColumnInfo(name = "avatar")
    var user_image: String = "",
    var is_show_dialog: Boolean = false,
    @ColumnInfo(name = "create_at")
    var firstTimeInMillis: Long = 0,
    @ColumnInfo(name = "update_at")
    var lastTimeInMillis: Long = 0,
)
