package cds

import com.fensaren.data.cds.model.CDSNetModel
import com.fensaren.module_common.request.base.BaseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The backend's customer display endpoints: the shop's display setting (pictures, order/member
 * info, cart text size), its update, and the picture upload that returns the stored picture's URL.
 * Provided by app.api.device.DeviceApiProvider; used by CDSRepository.
 */
@JvmSuppressWildcards
interface CdsApiService {

    @GET("orderpin/shop/v1/cds/setting")
    suspend fun getCdsSetting(@Query("shop_id") shopId: String): BaseModel<CDSNetModel?>

    @POST("orderpin/shop/v1/cds/setting/update")
    suspend fun updateCdsSetting(@Body params: Map<String, Any>): BaseModel<Any?>

    @Multipart
    @POST("orderpin/common/v1/file/upload")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
        @PartMap params: Map<String, RequestBody>,
    ): BaseModel<String?>
}
