package app.api.shop

import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.FenveTixSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OnlinePaymentChannelResp
import com.fensaren.data.shop.model.PayChannelModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ReportSettingModel
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.data.shop.model.ShopDishQuantityModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.ShopsModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 商店/商户API接口
 */
@JvmSuppressWildcards
interface ShopApi {
    
    /**
     * 查询商店详细信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopDetail(@Body params: Map<String, Any>): BaseModel<ShopsItemModel>

    /**
     * 获取商店菜品数量
     */
    @GET("orderpin/dishes/b/v1/dishes/count/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDishQuantity(@Path("shop_id") shopId: String): BaseModel<ShopDishQuantityModel>

    /**
     * 查询商店版本信息
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @POST("sms/mpms/v1/shop_version/list")
    suspend fun listShopVersions(@Body params: Map<String, Any>): BaseModel<ShopVersionModel>

    /**
     * 获取商店进行中的员工轮班信息
     */
    @GET("orderpin/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOnGoingShiftStaffs(@Path("shop_id") shopId: String): BaseModel<OnGoingShiftStaffModel>

    /**
     * 获取短信配置信息
     */
    @GET("orderpin/merchant_operation/v1/sms_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getSmsSetting(@Path("shop_id") shopId: String): BaseModel<SmsSettingModel>

    /**
     * 获取呼叫服务员配置信息
     */
    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getFenveTixSetting(@Path("shop_id") shopId: String): BaseModel<FenveTixSettingModel>

    /**
     * 查询商店角色列表
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @POST("sms/mpms/v1/user_role/list")
    suspend fun listShopRoles(@Body params: Map<String, Any>): BaseModel<ShopRoleListModel>

    /**
     * 获取配送配置信息
     */
    @GET("o2oms/merchant/v2/delivery_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getDeliverySetting(@Path("shop_id") shopId: String): BaseModel<DeliverySettingModel>

    /**
     * 获取用户店铺的时区信息列表
     */
    @GET("o2oms/user/v1/shop_list/timezone_info/{user_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getTimezoneInfoShopList(@Path("user_id") userId: String): BaseModel<TimezoneInfoShopListModel>

    /**
     * 获取支付渠道列表
     */
    @GET("orderpin/merchant_operation/v1/payment_setting/pay_channel/list/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPayChannels(@Path("shop_id") shopId: String): BaseModel<PayChannelModel>

    /**
     * 获取PIN登录支持信息
     */
    @GET("o2oms/merchant/v1/login/pin_login_support/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getPinLoginSupport(@Path("shop_id") shopId: String): BaseModel<PinLoginSupportModel>

    /**
     * 获取商店设置信息
     */
    @GET("o2oms/merchant/v2/shop_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getShopSetting(@Path("shop_id") shopId: String): BaseModel<ShopSettingModel>

    /**
     * 获取商店账户列表
     */
    @GET("o2oms/user/v2/account/shop_accounts/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getShopAccounts(@Path("shop_id") shopId: String): BaseModel<ShopAccountListModel>

    /**
     * 获取商店报告配置信息
     */
    @GET("orderpin/merchant_operation/v1/report_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportSetting(@Path("shop_id") shopId: String): BaseModel<ReportSettingModel>

    /**
     * 获取用户权限信息
     */
    @GET("o2oms/user/v2/permission/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getUserPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String
    ): BaseModel<UserPermission>

    /**
     * 查询第三方配送平台列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/country/thirdparty_platform/query")
    suspend fun queryDeliveryPlatforms(@Body params: Map<String, Any>): BaseModel<DeliveryPlatformListModel>

    /**
     * 获取支付配置信息
     */
    @GET("orderpin/merchant_operation/v1/payment_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopPaymentSetting(@Path("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * 获取考勤配置信息
     */
    @GET("orderpin/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getAttendanceSetting(@Path("shop_id") shopId: String): BaseModel<AttendanceSettingModel>

    /**
     * 获取商店完整设置信息
     */
    @GET("orderpin/merchant_operation/v1/merchant/shop/query/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopFullSetting(@Path("shop_id") shopId: String): BaseModel<ShopFullSettingModel>

    /**
     * 根据过滤条件查询支持的支付渠道列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("/payment/v2/config/payment_method/list")
    suspend fun listOnlinePaymentChannels(@Body params: Map<String, Any>): BaseModel<OnlinePaymentChannelResp>

    /**
     * 获取店铺的组织设置
     */
    @GET("distribution/b/v1/org/org_setting/by_shop/{shop_id}")
    @Headers("secret:distribution", "url_key:domain_api_disoo")
    suspend fun getShopOrgSetting(@Path("shop_id") shopId: String): BaseModel<ShopOrgSettingModel>

    /**
     * 获取店铺运营设置
     */
    @GET("orderpin/merchant_operation/v1/operate_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopOperateSetting(@Path("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    /**
     * 新增或更新第三方终端
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/upsert")
    suspend fun upsertThirdPartyTerminal(@Body model: ThirdPartyTerminalItemModel): BaseModel<Any>

    /**
     * 根据过滤条件查询商店信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/shop/query")
    suspend fun queryShops(@Body params: Map<String, Any>): BaseModel<ShopsModel>

    /**
     * 获取服务订阅价格
     */
    @GET("sms/mpms/v1/global_version/price/query")
    @Headers("secret:sms", "url_key:domain_api_disoo")
    suspend fun getSubscriptionPrice(): BaseModel<SubscriptionPriceModel>

    /**
     * 更新商店基础信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/base_info/update")
    suspend fun updateShopBaseInfo(@Body params: Map<String, Any>): BaseModel<ShopModel>

    /**
     * 初始化店铺运营设置
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/operate_setting/init")
    suspend fun initShopOperateSetting(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * 获取公司设置信息
     */
    @GET("orderpin/merchant_operation/v1/company_setting/{company_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCompanySetting(@Path("company_id") companyId: String): BaseModel<CompanySettingModel>

    /**
     * 获取支付配置信息
     */
    @GET("orderpin/merchant_operation/v1/payment_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPaymentConfiguration(@Path("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>

    /**
     * 获取供应商管理信息
     */
    @GET("o2oms/merchant/v1/supplier_manage/{supplier_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getSupplierManage(@Path("supplier_id") supplier_id: String): BaseModel<ShopSupplierManageModel>

    /**
     * 查询商店项目信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopItem(@Body params: Map<String, Any>): BaseModel<ShopModelItem>

    /**
     * 更新店铺运营设置
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/operate_setting/update")
    suspend fun updateShopOperateSetting(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * 获取供应商的商店设置列表
     */
    @GET("o2oms/merchant/v2/shop_setting_list/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getSupplierShops(@Query("supplier_id") supplierId: String): BaseModel<SupplierShopsModel>

    /**
     * 获取时区商店信息
     */
    @GET("orderpin/merchant_operation/v1/operate_setting/store_info/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTimezoneShopInfo(@Path("shop_id") shopId: String): BaseModel<TimezoneShopInfoModel>

    /**
     * 获取电子发票设置
     */
    @GET("orderpin/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getEInvoiceSetting(@Path("shop_id") shopId: String): BaseModel<EInvoiceSettingModel>

    /**
     * 删除第三方终端
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/delete")
    suspend fun deleteThirdPartyTerminal(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * 查询第三方终端列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/list")
    suspend fun listThirdPartyTerminals(@Body params: Map<String, Any>): BaseModel<ThirdPartyTerminalListModel>

    /**
     * 查询线上订单入口配置
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shop/shop_setting_query")
    suspend fun queryOnlineOrderEntryConfig(@Body params: Map<String, Any>): BaseModel<OnlineOrderEntryConfigModel>

    /**
     * 获取线上订单状态设置
     */
    @GET("orderpin/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderStatusSetting(@Path("shop_id") shopId: String): BaseModel<OnlineOrderStatusSettingModel>

    /**
     * 获取班次设置
     */
    @GET("orderpin/merchant_operation/v1/operate_setting/shift_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftSetting(@Path("shop_id") shopId: String): BaseModel<ShiftSettingModel>

    /**
     * Whether a version-upgrade reminder is due for this device
     */
    @GET("sms/mpms/v1/upgrade_popup/check")
    @Headers("secret:sms", "url_key:domain_api_disoo")
    suspend fun checkUpgradePopup(
        @Query("device_type") deviceType: String,
        @Query("shop_id") shopId: String,
        @Query("org_id") orgId: String,
    ): BaseModel<UpgradePopupModel>
}
