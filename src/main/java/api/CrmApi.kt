/*
 * Declares the Retrofit service for customer-relationship calls: one suspend method per endpoint,
 * each returning the backend's BaseModel envelope, with BaseListModel wrapping list results.
 * Annotated methods build the request from @Body models or string-keyed maps, @Path segments and
 * @Query values. Methods without an annotation have Kotlin default bodies that pass their
 * arguments to an annotated sibling, so both names reach the same endpoint. @JvmSuppressWildcards
 * keeps Map<String, Any> a plain Map<String, Object> in the JVM signature, so the body converter
 * is asked for that type rather than a wildcard one.
 */
package api

import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CountModel
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.model.GiftCardNumberModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's CRM endpoints: customers (members) and their delivery addresses, tags, points,
 * top-ups and coupons, gift cards and e-invoices. The one CRM service: HiltComponents' CRM module
 * provides it, CRMRepository and CustomerListPagingSource call it. Bodies are JSON maps or the
 * crm models; the methods without an HTTP annotation are the names some callers use for another
 * call and send the same request.
 */
@JvmSuppressWildcards
interface CrmApi {

    // ---- customers ----

    /** Paged customer search: shop_id, key_word / key_word_v2 / phone / email, page_num, page_size. */
    @POST("o2oms/crm/v1/customer/list")
    suspend fun getCustomerList(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<CustomerModel>>

    /**
     * Forwards params unchanged to getCustomerList, so the map's keys decide the filter and the
     * page, not this name.
     */
    suspend fun getCustomer(params: Map<String, Any>): BaseModel<BaseListModel<CustomerModel>> =
        getCustomerList(params)

    /**
     * Sends the caller's map as it is to getCustomerList; nothing here caps the result, so the
     * number of customers returned follows whatever page_size the caller puts in params.
     */
    suspend fun searchFiveCustomers(params: Map<String, Any>): BaseModel<BaseListModel<CustomerModel>> =
        getCustomerList(params)

    @GET("o2oms/crm/v1/customer/detail/{user_id}")
    suspend fun customerDetail(
        @Path("user_id") userId: String,
        @Query("is_in_payment") isInPayment: Boolean?,
    ): BaseModel<CustomerModel>

    /**
     * Both phone and shop_id go into the query string; getCustomerByPhoneNumber below is a second
     * name for this same call.
     */
    @GET("o2oms/crm/v1/customer/detail_by_phone")
    suspend fun customerDetailFromPhone(
        @Query("phone") phone: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<CustomerModel>

    /**
     * Passes phone and shopId on in the same order to customerDetailFromPhone.
     */
    suspend fun getCustomerByPhoneNumber(phone: String, shopId: String): BaseModel<CustomerModel> =
        customerDetailFromPhone(phone, shopId)

    /**
     * The same kind of lookup as customerDetailFromPhone, keyed by member card instead of phone
     * and also limited to one shop_id.
     */
    @GET("o2oms/crm/v1/customer/detail_by_member_card")
    suspend fun customerDetailFromMemberCard(
        @Query("member_card") memberCard: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<CustomerModel>

    /**
     * Posts the whole CustomerModel as JSON and gets a CustomerModel back, whereas updateCustomer
     * below returns only an untyped, possibly null payload.
     */
    @POST("o2oms/crm/v1/customer/create")
    suspend fun createCustomer(@Body customerModel: CustomerModel): BaseModel<CustomerModel>

    /**
     * The payload is Any?, so a caller that needs the updated record has to fetch it again, for
     * example with customerDetail.
     */
    @POST("o2oms/crm/v1/customer/update")
    suspend fun updateCustomer(@Body customerModel: CustomerModel): BaseModel<Any?>

    /** Checks a customer's member QR code (the code carries the customer's id). */
    @GET("o2oms/crm/v1/customer/qr_code/{crm_user_id}")
    suspend fun scanUserQRCode(@Path("crm_user_id") crmUserId: String): BaseModel<Any>

    /**
     * The map's values may be null (Any?), unlike getCustomerList's map, and the reply is a single
     * CountModel rather than a list.
     */
    @POST("o2oms/crm/v1/customer/visit_count")
    suspend fun getVisitCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CountModel>

    /**
     * Sends no page parameters, so whatever the backend returns for this shop and user arrives in
     * one BaseListModel.
     */
    @GET("o2oms/crm/v1/customer/orders")
    suspend fun getCrmUserOrder(
        @Query("shop_id") shopId: String,
        @Query("user_id") userId: String,
    ): BaseModel<BaseListModel<CustomerOrderModel>>

    /**
     * Passes shopId and userId on in the same order to getCrmUserOrder.
     */
    suspend fun getUserOrders(shopId: String, userId: String): BaseModel<BaseListModel<CustomerOrderModel>> =
        getCrmUserOrder(shopId, userId)

    /** Links an order (bill) to a customer: order_id, bill_id, shop_id, crm_user_id. */
    @POST("o2oms/crm/v1/customer/associate_order")
    suspend fun associateOrder(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any?>

    /**
     * Sends the map unchanged as the JSON body of associateOrder.
     */
    suspend fun associateUserOrder(params: Map<String, Any>): BaseModel<Any?> = associateOrder(params)

    // ---- delivery addresses ----

    @POST("o2oms/crm/v1/customer/delivery_address/add")
    suspend fun addDeliveryAddress(@Body model: AddCustomerDeliveryAddress): BaseModel<Any>

    /**
     * Takes an UpdateCustomerDeliveryAddress body, a different type from the one add uses, while
     * delete below takes a plain map.
     */
    @POST("o2oms/crm/v1/customer/delivery_address/update")
    suspend fun updateDeliveryAddress(@Body model: UpdateCustomerDeliveryAddress): BaseModel<Any>

    /** address_ids, user_id */
    @POST("o2oms/crm/v1/customer/delivery_address/delete")
    suspend fun deleteDeliveryAddress(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    // ---- tags ----

    @POST("o2oms/crm/v1/tag/create")
    suspend fun createTag(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Tags are listed with a POST body rather than query parameters and come back as a
     * BaseListModel of CustomerTagModel.
     */
    @POST("o2oms/crm/v1/tag/list")
    suspend fun getTagList(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<CustomerTagModel>>

    // ---- points, top-up, coupons ----

    @GET("o2oms/crm/v1/points/activity/{supplier_id}")
    suspend fun getPointActivity(@Path("supplier_id") supplierId: String): BaseModel<PointsActivityModel>

    /**
     * Map overload that reads only supplier_id into the path. Other keys are ignored, and a
     * missing key is replaced with an empty string.
     */
    suspend fun getPointActivity(params: Map<String, String>): BaseModel<PointsActivityModel> =
        getPointActivity(params["supplier_id"] ?: "")

    /**
     * Rules are filtered by the body map, whereas getTopUpSetting below is keyed by company_id in
     * the path rather than by shop.
     */
    @POST("o2oms/crm/v1/top_up/rule/list")
    suspend fun getTopUpRuleModelList(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<TopUpRuleModel>>

    @GET("o2oms/crm/v1/top_up/setting/{company_id}")
    suspend fun getTopUpSetting(@Path("company_id") companyId: String): BaseModel<TopUpSettingModel>

    /** amount, company_id, country, currency, customer_id, payment_channel, rule_id, shop_id */
    @POST("o2oms/crm/v1/top_up/order/create")
    suspend fun createTopupOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The name differs from createTopupOrder only in its capital U; it forwards params, null
     * values included.
     */
    suspend fun createTopUpOrder(params: Map<String, Any?>): BaseModel<Any> = createTopupOrder(params)

    /**
     * Filtered and paged through body keys; getAvailableCouponCount below returns only a
     * CountModel and accepts null values in its map.
     */
    @POST("o2oms/crm/v1/coupon/user_coupon/list")
    suspend fun getUserCouponList(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<UserCouponListModel>>

    @POST("o2oms/crm/v1/coupon/available_count")
    suspend fun getAvailableCouponCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CountModel>

    @POST("o2oms/crm/v1/coupon/detail")
    suspend fun getCouponDetail(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<CouponDetailModel>

    /**
     * The body map may hold null values, and the reply payload is untyped.
     */
    @POST("o2oms/crm/v1/coupon/send")
    suspend fun couponSend(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    // ---- gift cards ----

    @GET("o2oms/crm/v1/gift_card/detail")
    suspend fun getGiftCardDetail(
        @Query("supplier_id") supplierId: String,
        @Query("card_number") cardNumber: String,
    ): BaseModel<GiftCardDetailModel>

    /**
     * Map overload that reads only supplier_id and card_number, each defaulting to an empty string
     * when the key is absent, and sends both as query parameters.
     */
    suspend fun getGiftCardDetail(params: Map<String, String>): BaseModel<GiftCardDetailModel> =
        getGiftCardDetail(params["supplier_id"] ?: "", params["card_number"] ?: "")

    /**
     * Asks the backend for a new card number for the shop named in the path.
     */
    @GET("o2oms/crm/v1/gift_card/new_card_number/{shop_id}")
    suspend fun genGiftCardNewCardNumber(@Path("shop_id") shopId: String): BaseModel<GiftCardNumberModel>

    // ---- e-invoice ----

    @POST("o2oms/crm/v1/invoice/issue")
    suspend fun invoiceIssue(@Body model: InvoiceIssueModel): BaseModel<Any?>

    /**
     * The path sits under customer rather than invoice, even though the call is grouped with the
     * e-invoice calls; the payload is untyped and may be null.
     */
    @POST("o2oms/crm/v1/customer/taxpayer_info/update")
    suspend fun taxpayerUpdate(@Body model: UpdateTaxpayerInfoModel): BaseModel<Any?>

    @POST("o2oms/crm/v1/invoice/green_invoice/create/{shop_id}")
    suspend fun israelInvoiceCreate(
        @Path("shop_id") shopId: String,
        @Body model: IsraelInvoiceCreateModel,
    ): BaseModel<Any>
}
