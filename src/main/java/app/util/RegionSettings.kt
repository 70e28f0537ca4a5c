package app.util

import com.fensaren.data.shop.repository.ShopRepository

/** The signed-in user's country (FlavorUtil.globalVersionCountryCode). */
object CountryConfig {
    fun setCountry(country: String) {
        FlavorUtil.globalVersionCountryCode = country
    }
}

/** The shop's region settings: its time zone (DateFormatter.syncTimeZone). */
object RegionConfig {
    suspend fun syncRegionSetting(shopRepository: ShopRepository, shopId: String) =
        DateFormatter.syncTimeZone(shopRepository, shopId)
}
