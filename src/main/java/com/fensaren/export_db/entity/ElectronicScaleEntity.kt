/*
 * Room builds and reads rows through the primary constructor, where unique_device_id is the
 * device_id key column, so each device holds at most one row. A second constructor, which Room
 * ignores, also fills the uniqueDeviceId field, which is not stored.
 */
package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * The electronic scale set up on this device, one row per device id.
 */
@Entity(tableName = "drarador")
data class ElectronicScaleEntity(
    @PrimaryKey
    @ColumnInfo(name = "device_id")
    var unique_device_id: String = "",
    var enable: Boolean = false,
    var drarador_type: String = "",
    var connect_type: String = "",
    var usb_port: String = "",
    var is_unit_conversion: Boolean = false,
    var weight_unit: String = "",
    var sn: String = "",
    var create_at: Long = 0,
    var update_at: Long = 0,
) {
    // The scale's own device id on its port; not stored.
    @Ignore
    var uniqueDeviceId: String = ""

    @Ignore
    constructor(
        unique_device_id: String = "",
        enable: Boolean = false,
        drarador_type: String = "",
        connect_type: String = "",
        usb_port: String = "",
        is_unit_conversion: Boolean = false,
        weight_unit: String = "",
        sn: String = "",
        uniqueDeviceId: String,
    ) : this(unique_device_id, enable, drarador_type, connect_type, usb_port, is_unit_conversion, weight_unit, sn) {
        // This is set after the primary constructor runs, because uniqueDeviceId is a body
        // property and not a constructor parameter.
        this.uniqueDeviceId = uniqueDeviceId
    }
}
