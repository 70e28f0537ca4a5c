package loginapi

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 登录API接口
 */
@JvmSuppressWildcards
interface LoginApi {

    /**
     * 账号密码登录 (account, password, device_type)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/login/account")
    suspend fun loginByAccount(@Body params: Map<String, Any>): BaseModel<UserInfo>

    /**
     * PIN码登录 (pin_code, shop_id, device_type)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/login/pin_code")
    suspend fun loginByPin(@Body params: Map<String, Any>): BaseModel<UserInfo>

    /**
     * 设备登录，换取设备令牌 (shop_id, device_type)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/login/device")
    suspend fun deviceLogin(@Body params: Map<String, Any>): BaseModel<DeviceUserInfo>

    /**
     * 退出登录，令牌作废
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/logout")
    suspend fun logout(@Body params: Map<String, Any>): BaseModel<Any>
}
