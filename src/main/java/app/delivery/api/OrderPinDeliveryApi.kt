package app.delivery.api

import com.fensaren.module_delivery.order_list.model.DeliveryListModel
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * OrderPin 外卖相关API接口
 */
// Kotlin would declare Map<String, Any> parameters with a wildcard value type, which Retrofit refuses
@JvmSuppressWildcards
interface OrderPinDeliveryApi {

    /**
     * 获取商铺外卖配置信息
     * @param params 请求参数
     * @return 商铺配置数据
     */
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shop/thirdparty_delivery_setting/query")
    suspend fun getDeliverySetting(
        @Body params: MutableMap<String,Any>
    ): BaseModel<DeliverySettingModel>

    /**
     * 更新商铺外卖配置信息
     * @param params 请求参数
     * @return 更新结果
     */
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shop/thirdparty_delivery_setting/update")
    suspend fun updateDeliverySetting(
        @Body params: MutableMap<String,Any>
    ): BaseModel<Any>

    /**
     * 获取未完结订单列表
     */
    @Headers("secret:merchant","url_key:domain_api_disoo")
    @POST("o2oms/delivery/v1/order/unclosed/list")
    suspend fun getUnclosedOrders(@Body params: MutableMap<String, Any>): BaseModel<DeliveryListModel>

    /**
     * 外卖订单操作
     * @param params 请求参数
     * @return 操作结果
     */
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/delivery/b/v2/order/action")
    suspend fun submitOrderAction(@Body params: MutableMap<String, Any>): BaseModel<*>
}
