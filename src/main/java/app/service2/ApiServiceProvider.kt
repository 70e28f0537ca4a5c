/*
 * Creates a new FenveTixApi Retrofit service from the ApiHost client on every call.
 */
package app.service2

import app.fenvetix.api.FenveTixApi
import com.fensaren.project_common.net.NetClient

class ApiServiceProvider {

    fun provideService(): FenveTixApi {
        return NetClient.ApiHost.retrofit().create(FenveTixApi::class.java)
    }
}
