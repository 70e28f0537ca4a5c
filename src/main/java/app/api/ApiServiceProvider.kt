/*
 * Asks the shared NetClient.ApiHost instance to create an ApiService implementation each time
 * getApiService is called.
 */
package app.api

import service.ApiService
import com.fensaren.project_common.net.NetClient

class ApiServiceProvider {

    fun getApiService(): ApiService {

        return NetClient.ApiHost.getInstance().create(
            ApiService::
            class.java
        )
    }
}
