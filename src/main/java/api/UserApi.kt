package api

import com.fensaren.data.shop.model.UserPermission
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用户API接口
 */
@JvmSuppressWildcards
interface UserApi {

    /**
     * 注销当前账号
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/account/delete")
    suspend fun deleteAccount(): BaseModel<Any>

    /**
     * 修改密码
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/account/password/modify")
    suspend fun modifyPassword(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 重新获取用户在店铺的权限
     */
    @GET("o2oms/user/v2/permission/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun updatePermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String
    ): BaseModel<UserPermission>
}
