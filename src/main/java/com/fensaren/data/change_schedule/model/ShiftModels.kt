package com.fensaren.data.change_schedule.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.Date

/** Current shift(s) of the shop, or whether the shift feature is off. */
data class ShiftInfoModel(
    val shiftFeatureStatus: String? = null,
    val items: List<ShiftInfoItemModel>? = null,
    val summary: ShiftInfoItemModel? = null,
)

/** Whether a shift is running in the shop right now. */
data class OngoingShiftModel(
    val shiftFeatureStatus: String? = null,
    val haveOnGoingShift: Boolean? = null,
)

/** Result of starting a shift; punch is set when the start also clocked the user in. */
data class StartShiftResultModel(
    val id: String? = null,
    val punch: PunchResultModel? = null,
)

data class PunchResultModel(
    val is_success: Boolean? = null,
    val punch_time: Long = 0,
    val error_code: Int? = null,
)

/** Cash counting at shift start/end (shift settings). */
data class CashCounting(
    val denominations: List<Long>? = null,
    val currency: String = "",
    val is_open: Boolean = false,
)

/** Shop shift settings. */
data class ShiftSettingModel(
    val is_all_employees_use_same_shift: Boolean? = null,
    val is_hide_sensitive_info: Boolean? = null,
    val regular_settlement_setting: RegularSettlementSetting? = null,
    val cashRegisterCounting: CashCounting? = null,
)

data class RegularSettlementSetting(
    val is_open: Boolean? = null,
    val time: String? = null,
)

/** Settlement (end of day) of all shifts since the last settlement. */
data class ShiftSettlementModel(
    val id: String? = null,
    val report_number: String? = null,
    val creator: String? = null,
    val customTexts: List<ShiftCustomText>? = null,
    val times: ShiftSettlementTimes? = null,
    val duration: Long? = null,
    val quantity_summary: ShiftQuantitySummary? = null,
    val amount_summary: ShiftAmountSummary? = null,
    val order_discount_list: List<ShiftOrderDiscountItem>? = null,
    val shift_list: List<ShiftInfoItemModel>? = null,
)

data class ShiftCustomText(
    val title: String? = null,
    val text: String? = null,
)

data class ShiftSettlementTimes(
    val start_time: Long? = null,
    val end_time: Long? = null,
)

data class ShiftQuantitySummary(
    val shift_total: Int? = null,
    val shift_person_total: Int? = null,
    val order_details: List<ShiftOrderTypeCount>? = null,
)

data class ShiftOrderTypeCount(
    val type: String? = null,
    val count: Long? = null,
)

data class ShiftAmountSummary(
    val in_store_total: Long? = null,
    val online_total: Long? = null,
    val revenue_total: Long? = null,
    val in_store_pay_in_total: Long? = null,
    val in_store_details: List<ShiftChannelAmount>? = null,
    val refund_total: Long? = null,
    val reload_total: Long? = null,
    val discount_total: Long? = null,
    val tax_total: Long? = null,
)

data class ShiftChannelAmount(
    val channel: String? = null,
    val sub_channel: String? = null,
    val payment_form: String? = null,
    val amount: Long = 0,
)

data class ShiftOrderDiscountItem(
    val name: String? = null,
    val quantity: Int = 0,
    val amount: Long? = null,
)

/** Result of settling the current shifts. */
data class ShiftSettlementSuccessModel(
    val id: String? = null,
    val business_data_file_url: String? = null,
    val business_data_upload_record_id: String? = null,
)

/** Query of the settlement's statistics lists (sold products, discounts, top-ups, tips). */
data class DishesStatisticsRequestModel(
    var shopId: String = "",
    var startTime: Long = 0,
    var endTime: Long = 0,
    var shiftId: String = "",
    var shiftSettlementId: String = "",
    var status: String = "",
    var isQueryForPending: Boolean = true,
)

/** Query of sold dishes of the current (or one) settlement. */
data class ShiftSoldDishesModel(
    val shop_id: String = "",
    val page_num: Int = 1,
    val shift_settlement_id: String = "",
    val start_time: String = "",
    val end_time: String = "",
    val page_size: Int = 20,
)

data class SoldDishesListModel(
    val total: Int = 0,
    val items: List<SoldDishesListItem>? = null,
)

/** Sold product of a shift or settlement. */
data class ProductSkuModel(
    val spu_name: String? = null,
    val spec_name: String? = null,
    val quantity: Int = 0,
    val amount: Long = 0,
)

typealias SoldDishesListItem = ProductSkuModel

/** Order discount line of a shift. */
data class ShiftOrderDiscountStatistics(
    val name: String? = null,
    val quantity: Int = 0,
    val amount: Long = 0,
)

/** Top-up (reload) of a shift. */
data class ShiftTopUpModel(
    val customer_name: String? = null,
    val phone: String? = null,
    val amount: Long = 0,
    val payment_method: String? = null,
    val create_time: Long = 0,
)

/** Tip of one order in a shift. */
data class ShiftTipsModel(
    val table_num: String? = null,
    val meal_number: String? = null,
    val bill_no: String? = null,
    val amount: Long = 0,
    val payment_method: String? = null,
    val staff_name: String? = null,
    val create_time: Long = 0,
)

/** Orders of the current shift whose tips are not entered, by staff. */
data class UnEnterTipsModel(
    val staffs: List<UnEnterTipsStaff>? = null,
)

data class UnEnterTipsStaff(
    val staff_id: String? = null,
    val staff_name: String? = null,
    val items: List<UnEnterTipsOrderItem>? = null,
)

data class UnEnterTipsOrderItem(
    val checkout_record_id: String? = null,
    val transactionId: String? = null,
    val table_num: String? = null,
    val meal_number: String? = null,
    val bill_no: String? = null,
    val order_status: String? = null,
    val amount: Long? = null,
    val checkout_time: Long? = null,
    val enter_status: Boolean? = null,
    val can_modify: Boolean? = null,
    val is_settled: Boolean? = null,
    val third_party_payment_list: List<String>? = null,
    val tips: UnEnterTipsTips? = null,
)

data class UnEnterTipsTips(
    val amount: Long? = null,
    val payment_method: String? = null,
    val is_settled: Boolean? = null,
)

/** One order row of the tips entry dialog, with what was typed. */
data class EnterTipsItemModel(
    val item: UnEnterTipsOrderItem,
    var amount: Long = -1L,
    var percent: Double = 0.0,
    val checkout_record_id: String = "",
    var payment_method: String? = null,
    val tips_show: MutableState<String> = mutableStateOf(""),
    var is_already_edited: Boolean = false,
)

/** One staff member's rows of the tips entry dialog. */
data class StaffEnterTipsModel(
    val staff_name: String = "",
    val enterTipsList: MutableList<EnterTipsItemModel> = mutableListOf(),
    val showEnterTipsListIndex: MutableState<Int> = mutableStateOf(0),
) {
    val staffName: String
        get() = staff_name
}

/** Upload record of the mall (business data) export. */
data class UploadBusinessDataRecordModel(
    val id: String = "",
    val file_name: String? = null,
    val file_url: String? = null,
    val create_time: Long = 0,
    val upload_info: UploadInfo = UploadInfo(),
)

data class UploadInfo(
    val status: String? = null,
    val upload_method: String? = null,
)

/** SFTP server of the mall export (shop operate setting). */
data class UploadBusinessDataSettingModel(
    val is_upload_business_data: Boolean? = null,
    val upload_business_data_merchant_id: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val username: String? = null,
    val password: String? = null,
)

/** Auto batch settlement setting kept on the device. */
data class AutoBatchSettlementSettingModel(
    var enable: Boolean = false,
    var time: String = "",
    /** When the setting was last saved; the loop's 24-hour check counts from it until a batch has run. */
    var settingTime: Date? = null,
    /** When the last automatic batch ran. */
    var lastAutoSettlementTime: Date? = null,
)

/** Transactions of one terminal in the current settlement. */
data class DeviceTransaction(
    val deviceId: String? = null,
    val deviceName: String? = null,
    val transactionAmount: Long = 0,
    val transactionCount: String = "0",
)

/** Result of settling the terminals of a platform. */
data class SettlementListModel(
    val items: List<SettleItem>? = null,
)

/** Settlement result of one terminal. */
data class SettleItem(
    val errMessage: String? = null,
    val name: String? = null,
    val tpn: String? = null,
    val deviceId: String? = null,
    val settleCount: Int? = null,
    val settleAmount: Long? = null,
    val settleStatus: String? = null,
)

/** Settlement record of one terminal batch, sent to the server. */
data class TransactionSettleUpdateModel(
    val settle_behavior: String? = null,
    val payment_terminal_settled_total: Long? = null,
    val settle_id: String? = null,
    val settle_terminal_name: String? = null,
    val settle_total: Long? = null,
    val settle_brand: String? = null,
    val payment_channel: String? = null,
    val data: String? = null,
    val status: String? = null,
    val failure_reason: String? = null,
)

/** Query of the server's settlement records. */
data class ServerSettleRequestModel(
    var platform: String = "",
    var shopId: String = "",
)

/** One settlement record of the server. */
data class TransactionItem(
    val platform: String? = null,
    val terminalType: String? = null,
    val status: String? = null,
    val amount: Long = 0,
    val quantity: Long = 0,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val createAt: Long = 0,
    val remark: String = "",
    val settlementMethod: String? = null,
)

/** Server time for clocking in/out. */
data class AttendanceTimeModel(
    val current_time: Long? = null,
)

/** Clock-in/out result. */
data class AttendanceResultModel(
    val punch_time: Long = 0,
)

/** Attendance state of a user. */
data class AttendanceStatusModel(
    val user_id: String? = null,
    val nickname: String? = null,
    val account: String = "",
    val punch_duration_secs: Long? = null,
    val attendance_status: String? = null,
    val allow_punch_in: Boolean = false,
    val allow_punch_out: Boolean = false,
    val punch_in_time: Long? = null,
    val current_time: Long? = null,
    val selective_roles: List<AttendanceStatusRoleModel>? = null,
    val external: AttendanceExternalModel? = null,
)

data class AttendanceExternalModel(
    val user_id: String? = null,
    val user_name: String? = null,
    val selective_roles: List<AttendanceStatusRoleModel>? = null,
    val selected_role: AttendanceStatusRoleModel? = null,
)

data class AttendanceStatusRoleModel(
    val id: String = "",
    val name: String = "",
)

/** Staff row of the attendance list. */
data class AttendanceStaffModel(
    val user_id: String? = null,
    val nickname: String? = null,
    val role_name: String? = null,
    val attendance_status: String? = null,
    val punch_in_time: Long? = null,
    val punch_out_time: Long? = null,
    val shift_duration: Long? = null,
)

/** Sales of one dish category in a shift. */
data class ShiftCategoryStatistics(
    val category_name: String? = null,
    val quantity: Int = 0,
    val amount: Long = 0,
)

/** Cash put into (pay in) or taken out of (pay out) the drawer during a shift. */
data class ShiftMoneyOperateModel(
    val operation_type: String? = null,
    val amount: Long = 0,
    val notes: String? = null,
    val operator_name: String? = null,
    val create_time: Long = 0,
)
