/*
 * Declares a Retrofit interface with two suspend methods that both POST a map body to the same
 * unit-conversion list path with identical headers and return the same wrapped list type, so
 * either name gives the same request and result.
 */
package app.inventory.api

import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UnitConversionApi {

    @Headers(
        "secret:inventory",
        "url_key:domain_api_disoo"
    )
    @POST("orderpin/inventory/v1/unit_conversion/list")
    suspend fun fetchUnitConversions(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<UnitConversionModel>>

    /** The same list under the name InventoryRepository calls. */
    @Headers(
        "secret:inventory",
        "url_key:domain_api_disoo"
    )
    @POST("orderpin/inventory/v1/unit_conversion/list")
    suspend fun getUnitConversionList(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<UnitConversionModel>>
}
