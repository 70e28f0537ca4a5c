/*
 * Each read of deviceApi builds a fresh CdsApiService proxy from the shared ApiHost Retrofit
 * instance.
 */
package app.api.device

import cds.CdsApiService
import com.fensaren.project_common.net.NetClient

class DeviceApiProvider {

    val deviceApi: CdsApiService
        get() = NetClient.ApiHost.retrofit().create(CdsApiService::class.java)
}
