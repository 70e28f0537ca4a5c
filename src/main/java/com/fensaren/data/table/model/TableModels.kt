package com.fensaren.data.table.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
 * The backend's table models (table plan, table groups, status counts, table QR codes), as the
 * table screens, the order screens and TableRepository read them. Field names are the JSON names.
 * Amounts in minor units, durations in seconds.
 */

/** Where a table or other item stands on the drawn floor plan (the layout's canvas, in points). */
data class TableCanvasModel(
    var width: Int = 0,
    var height: Int = 0,
) : Serializable

/** A rectangle shape on the floor plan: its top-left corner and size. */
data class TableRectConfig(
    var x: Int = 0,
    var y: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
) : Serializable

/** An ellipse shape on the floor plan: its centre and radii. */
data class TableEllipseConfig(
    var x: Int = 0,
    var y: Int = 0,
    var radius_x: Int = 0,
    var radius_y: Int = 0,
) : Serializable

/** How a floor-plan item is painted (colours as #RRGGBB / #AARRGGBB, rotation in degrees). */
data class TableStyleConfig(
    var fill_color: String? = null,
    var border_color: String? = null,
    var text_color: String? = null,
    var rotation: Float? = null,
) : Serializable

/** One QR code of a table; code_type "fixed" or "temporary". */
data class TableCodeItemModel(
    var code: String? = null,
    var code_type: String? = null,
    var table_id: String? = null,
) : Serializable

/** A table of the table plan, with the state of what is ordered at it. */
data class TableListItemModel(
    var table_id: String = "",
    /** Set on a group header row (ChooseTableDialog), not by the backend. */
    var isTableGroup: Boolean = false,
    var group_id: String? = null,
    var group_name: String = "",
    var shop_id: String? = null,
    var table_num: String = "",
    /** "empty", "to_confirm", "to_pay", "paid" … */
    var status: String = "",
    var use_duration: Long? = null,
    var order_ids: List<String>? = null,
    var table_order_amount: Long? = null,
    var unpaid_amount: Long? = null,
    var table_code_list: List<TableCodeItemModel>? = null,
    var number_of_diners: Int? = null,
    var checkout_method: String? = null,
    var is_urge: Boolean? = null,
    var employee_id: String? = null,
    var employee_name: String? = null,
    var order_by: String? = null,
    var canvas: TableCanvasModel? = null,
    var type: String? = null,
    var render_type: String? = null,
    var seat_count: Int? = null,
    /** "rect" or "ellipse" */
    var shape_type: String? = null,
    var ellipse_config: TableEllipseConfig? = null,
    var rect_config: TableRectConfig? = null,
    var style_config: TableStyleConfig? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null,
) : Serializable

data class TableListModel(
    var items: List<TableListItemModel>? = null,
    var total: Int? = null,
) : Serializable

/** A floor-plan item that is not a table (wall, bar counter, plant, label …). */
data class NonTableListItemModel(
    var id: String? = null,
    var name: String? = null,
    var group_id: String? = null,
    var type: String? = null,
    var canvas: TableCanvasModel? = null,
    var shape_type: String? = null,
    var rect_config: TableRectConfig? = null,
    var ellipse_config: TableEllipseConfig? = null,
    var style_config: TableStyleConfig? = null,
) : Serializable

data class NonTableListModel(
    var items: List<NonTableListItemModel>? = null,
) : Serializable

/** A table group (area) as offered by the group filter. */
data class TableFilterGroupListItemModel(
    var group_id: String = "",
    var name: String = "",
    var number_of_tables: Int? = null,
) : Serializable

data class TableFilterGroupListModel(
    var items: List<TableFilterGroupListItemModel>? = null,
) : Serializable

/** Per group, how many of its tables wait for payment. */
data class TableGroupStatusModel(
    var group_id: String = "",
    var to_pay_count: Int? = null,
) : Serializable

data class TableGroupStatusListModel(
    var items: List<TableGroupStatusModel>? = null,
) : Serializable

/** How many tables are in one status. */
data class TableStatusModel(
    var table_status: String = "",
    var count: Int = 0,
) : Serializable

data class TableStatusListModel(
    var items: List<TableStatusModel>? = null,
) : Serializable

/** The tables that are free, for picking a table when ordering. */
data class EmptyTableListModel(
    var empty_table_list: List<TableListItemModel>? = null,
) : Serializable

/** The QR codes of a table. */
data class TableCodeModel(
    var items: List<TableCodeItemModel?>? = null,
) : Serializable

/** The tables new codes were generated for, each with its codes (the new one last). */
data class GenerateTableCodeModel(
    var items: List<TableListItemModel>? = null,
) : Serializable

/** The outcome of moving an order to another table. */
data class ChangeTableResultModel(
    var target_table_id: String? = null,
    /** The order the moved order now stands in at the target table (merged or the same). */
    var target_table_order_id: String? = null,
) : Serializable

/** A dish taken back from an order. */
data class DishRefundResultModel(
    @SerializedName("dish_refund_record_id")
    var dishRefundRecordId: String? = null,
) : Serializable

/** A table looked up by its QR code. */
data class TableSimpleInfoModel(
    var table_id: String? = null,
    var table_num: String? = null,
    var shop_id: String? = null,
    var status: String? = null,
) : Serializable

/** A table with its current order, as a phone order shows it. */
data class PhoneTableDetailModel(
    var table_id: String? = null,
    var table_num: String? = null,
    var order_id: String? = null,
    var status: String? = null,
    var number_of_diners: Int? = null,
) : Serializable
