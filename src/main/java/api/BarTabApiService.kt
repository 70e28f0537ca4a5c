package api

import com.fensaren.data.bar_tab.model.BarTabListModel
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.model.CheckDeviceHasUnCaptureBarTabTransaction
import com.fensaren.data.bar_tab.model.CreateBarTabResp
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The backend's bar tab service: open tabs, create / rename / cancel a tab, the shop's bar tab
 * setting, card pre-authorisation operations on a tab, and placing a tab's order. One service for
 * BarTabRepository and OrderRepository (bar tab orders are placed here, other orders on OrderApi).
 */
interface BarTabApiService {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/list")
    suspend fun getBarTabList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BarTabListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/create")
    suspend fun createBarTab(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CreateBarTabResp>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/empty_order/cancel")
    suspend fun barTabCancelEmptyOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/rename")
    suspend fun renameBarTab(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/exist/check")
    suspend fun checkBarTabExist(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/pre_auth/operate")
    suspend fun barTabPreAuthOperate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BarTabPreAuthOperateResp>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/pre_auth/uncaptured/check")
    suspend fun checkDeviceHasUnCaptureBarTabTransaction(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckDeviceHasUnCaptureBarTabTransaction>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/setting")
    suspend fun getBarTabSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BarTabSettingModel>

    /** Places the order of a bar tab (the body carries bar_tab_id besides the order). */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/order/create")
    suspend fun orderCreate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCreateResultModel>
}
