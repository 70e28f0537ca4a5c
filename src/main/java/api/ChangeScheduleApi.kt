package api

import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.model.ShiftCategoryStatistics
import com.fensaren.data.change_schedule.model.ShiftMoneyOperateModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.ShiftSettlementSuccessModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Shift (change schedule), settlement, tips and attendance endpoints of the backend.
 */
interface ChangeScheduleApi {

    /** 考勤状态 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/attendance/status")
    suspend fun getAttendanceStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceStatusModel>

    /** 考勤服务器时间 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/attendance/server_time")
    suspend fun attendanceServerTime(): BaseModel<AttendanceTimeModel>

    /** 上班打卡 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/attendance/punch_in")
    suspend fun clockIn(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceResultModel>

    /** 下班打卡 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/attendance/punch_out")
    suspend fun clockOut(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceResultModel>

    /** 考勤人员列表 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/attendance/staff/list")
    suspend fun attendanceStaffList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<AttendanceStaffModel>>

    /** 当前班次 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/current")
    suspend fun currentShift(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftInfoModel>

    /** 进行中的班次 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/shift/on_going/{shop_id}")
    suspend fun onGoingShift(@Path("shop_id") shopId: String): BaseModel<OngoingShiftModel>

    /** 开班 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/start")
    suspend fun startChangeSchedule(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<StartShiftResultModel>

    /** 交班 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/end")
    suspend fun shiftEnd(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 班次打印详情 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/shift/print_detail/{shift_id}")
    suspend fun shiftPrintDetail(@Path("shift_id") shiftId: String): BaseModel<PrintShiftDetailModel>

    /** 班次详情云打印 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v2/shift/cloud_print")
    suspend fun cloudPrintClockInV2(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /** 班次售出菜品 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/dishes/list")
    suspend fun shiftProductList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ProductSkuModel>>

    /** 班次售出类别 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/category/list")
    suspend fun shiftCategoryList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftCategoryStatistics>>

    /** 班次刷卡小费审核 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/pax_checkout/list")
    suspend fun shiftPaxCheckoutList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<PaxCheckoutInfoModel>>

    /** 班次钱箱存取款 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/money_operate/list")
    suspend fun shiftMoneyOperateList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftMoneyOperateModel>>

    /** 班次订单优惠 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/discount/list")
    suspend fun shiftDiscountList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftOrderDiscountStatistics>>

    /** 班次充值 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/top_up/list")
    suspend fun shiftTopUpList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftTopUpModel>>

    /** 班次小费 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/tips/list")
    suspend fun shiftTipsList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftTipsModel>>

    /** 未录入小费的订单 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/tips/un_enter/list")
    suspend fun unEnterTipsList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnEnterTipsModel>

    /** 录入小费 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/tips/enter")
    suspend fun enterTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 结算当前班次 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/settle")
    suspend fun shiftSettlementSettle(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftSettlementSuccessModel>

    /** 结算详情 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/detail")
    suspend fun shiftSettlementDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftSettlementModel>

    /** 结算已售餐品 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/sold_dishes/list")
    suspend fun shiftSettlementSoldDishesList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ProductSkuModel>>

    /** 结算云打印 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/cloud_print")
    suspend fun cloudPrint(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /** 待结算的刷卡交易 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/transaction/un_settled/list")
    suspend fun unSettledTransactionList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnSettledTransactionListModel>

    /** 结算历史 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/transaction/settled/list")
    suspend fun settlementHistoryList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<UnSettledTransactionModel>>

    /** DeJaVoo 终端结算 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/transaction/dejavoo/settle")
    suspend fun updateDeJaVooTransactionSettle(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SettlementListModel>

    /** 服务端终端结算 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/transaction/server/settle")
    suspend fun updateServerTransactionSettle(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SettlementListModel>

    /** WyndMe 终端结算 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/transaction/wyndme/settle/{shop_id}")
    suspend fun updateWyndMeTransactionSettle(@Path("shop_id") shopId: String): BaseModel<Any?>

    /** 终端批结算结果上报 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/transaction/settle/record")
    suspend fun updateTransactionSettleForSale(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 服务端结算记录 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/transaction/settle/record/list")
    suspend fun serverSettleRecordList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<TransactionItem>>

    /** 门店业务数据上传（商场销售导出） */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/business_data/upload")
    suspend fun businessDataUpload(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 门店业务数据上传记录 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/business_data/record/list")
    suspend fun businessDataUploadRecordList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<UploadBusinessDataRecordModel>>

    /** 更新门店业务数据上传记录 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/business_data/record/update")
    suspend fun updateBusinessDataUploadRecord(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 小时销售总额导出 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/business_data/hourly_gto/export")
    suspend fun hourlyGtoSalesExport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>
}
