package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A printer set up on this device for a shop. print_setting is stored as JSON text
 * (DbConverters). The column defaults are the ones the migrations give existing rows.
 */
@Entity(tableName = "printer")
data class PrinterEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var sn: String = "",
    var name: String = "",
    var device_name: String = "",
    var shop_id: String = "",
    @ColumnInfo(defaultValue = "bluetooth")
    var printer_type: String = "bluetooth",
    var print_setting: PrinterSetting = PrinterSetting(),
    var create_at: Long = 0,
    var update_at: Long = 0,
    var printer_brand: String = "universal",
    // "universal_receipt" for receipt printers, "tspl" for label printers.
    @ColumnInfo(name = "printer_command_type")
    var language: String = "universal_receipt",
    var printer_mode: String = "text",
    // 0 is 58 mm paper, anything else 80 mm.
    var print_width: Int = 0,
    var feed_length: Int = 0,
    var printerResolution: String? = null,
    @ColumnInfo(defaultValue = "1")
    var isRetry: Boolean? = true,
    @ColumnInfo(defaultValue = "384")
    var manuallyWidth: Int? = 384,
    @ColumnInfo(defaultValue = "0")
    var isResolutionManually: Boolean? = false,
    @ColumnInfo(defaultValue = "0")
    var isPrintQrCode: Boolean? = false,
) {
    val printer_command_type: String
        get() = language
}

/**
 * Characters per line: 32 on 58 mm paper, 48 on 80 mm paper.
 */
fun PrinterEntity.getMaxPaperWidth(brand: String): Int {
    return if (print_width == 0) 32 else 48
}
