/*
 * Declares Retrofit suspend calls that POST a free-form map as the JSON body to two dish-list
 * paths and read the reply as BaseModel of AllDishesModel, each sending the same two fixed
 * headers.
 */
package dish.api

import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@JvmSuppressWildcards
interface DishListApi {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun getShopMenuDishes(@Body params : Map<String, Any?>): BaseModel<AllDishesModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/dishes/all")
    suspend fun getAllDishes(@Body params : Map<String, Any?>): BaseModel<AllDishesModel>

}
