package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One batch settlement of a payment terminal (sn) on a date, automatic or by hand.
 */
@Entity(tableName = "auto_batch_settlement")
data class AutoBatchSettlementEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var company_id: String = "",
    var date: String = "",
    var status: Int = 0,
    var amount: Long = 0,
    var sn: String = "",
    var reason_type: Int = 0,
    var is_auto: Boolean = false,
    var create_at: Long = 0,
    var update_at: Long = 0,
)
