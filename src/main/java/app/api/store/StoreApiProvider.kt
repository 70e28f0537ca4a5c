/*
 * Each read of storeApi builds a fresh DishMenuApi proxy from the shared ApiHost Retrofit
 * instance.
 */
package app.api.store

import com.fensaren.project_common.net.NetClient
import dish.api.DishMenuApi

class StoreApiProvider {

    val storeApi: DishMenuApi
        get() = NetClient.ApiHost.retrofit().create(DishMenuApi::class.java)
}
