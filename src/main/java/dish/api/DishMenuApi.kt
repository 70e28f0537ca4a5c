/*
 * Declares Retrofit suspend calls for a shop's menu dishes, the next update TTL, extra-option
 * order lists, the dish display setting and batch stock updates, each sending the same two fixed
 * headers. Most take a map that becomes the JSON request body, so its keys are not checked at
 * compile time. Several methods repeat one path under another name, and two pairs differ only in
 * the declared reply type.
 */
package dish.api

import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.export_db.entity.TTLModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Stops Kotlin from writing wildcard types such as Map<String, ? extends Object> into the JVM
 * signatures that Retrofit reads by reflection.
 */
@JvmSuppressWildcards
interface DishMenuApi {

    /**
     * Same path as DishListApi.getShopMenuDishes, but the reply is parsed as NewDishModel instead
     * of AllDishesModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun getAllMenuDishes(@Body params: Map<String, Any?>): BaseModel<NewDishModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl")
    suspend fun getNextUpdateTtl(@Body params: Map<String, Any?>): BaseModel<TTLModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/extra_option/order/list")
    suspend fun getExtraOptionOrderList(@Body params: Map<String, Any?>): BaseModel<AllExtraOptionModel>

    /**
     * The shopId string fills the {shop_id} segment of the path, and the request has no body.
     */
    @GET("orderpin/merchant_operation/v1/op_dishes_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDishSetting(@Path("shop_id") shopId: String): BaseModel<DishSettingModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/op_dishes_setting/update")
    suspend fun updateDishSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * Takes a typed DishUpdateStockModel instead of a map, so the body's fields follow that class.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/v1/stock/update_batch")
    suspend fun updateStockBatch(@Body params: DishUpdateStockModel): BaseModel<Any>


    // The same endpoints under the names DishRepository and its request helpers call them by.

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun requestDishUpdateInfo(@Body params: Map<String, Any?>): BaseModel<NewDishModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl")
    suspend fun requestNextUpdateTtl(@Body params: Map<String, Any?>): BaseModel<TTLModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/extra_option/order/list")
    suspend fun requestExtraNeeding(@Body params: Map<String, Any?>): BaseModel<AllExtraOptionModel>

    /**
     * requestExtraNeeding, requestExtraOption, getAllExtraOption and getExtraOptionOrderList all
     * POST to this one path with the same reply type.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/extra_option/order/list")
    suspend fun requestExtraOption(@Body params: Map<String, Any?>): BaseModel<AllExtraOptionModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/extra_option/order/list")
    suspend fun getAllExtraOption(@Body params: Map<String, Any?>): BaseModel<AllExtraOptionModel>

    @GET("orderpin/merchant_operation/v1/op_dishes_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun requestDisplaySetting(@Path("shop_id") shopId: String): BaseModel<DishSettingModel>

    /**
     * Same update path as updateDishSetting, but the reply data is read as Boolean rather than
     * Any.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/op_dishes_setting/update")
    suspend fun requestDisplaySettingUpdate(@Body params: Map<String, Any?>): BaseModel<Boolean>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/v1/stock/update_batch")
    suspend fun requestStockUpdate(@Body params: DishUpdateStockModel): BaseModel<Any>
}
