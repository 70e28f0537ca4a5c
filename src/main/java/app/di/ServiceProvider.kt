package app.di

import com.fensaren.module_delivery.grab_food.net.VeltaLiaNetwork
import merchant.api.MerchantApi

class ServiceProvider {
    fun resolveService(): MerchantApi {
        // Each call builds a new MerchantApi proxy from the shared VeltaLiaNetwork Retrofit
        // instance.
        return VeltaLiaNetwork.retrofit.create(MerchantApi::class.java)
    }
}
