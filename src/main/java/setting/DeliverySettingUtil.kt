package setting

import app.datacache.DataCacheUtil
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository

/** The shop's third-party delivery setting, from the cache when [useCache] and cached. */
object DeliverySettingUtil {
    suspend fun getSetting(
        deliverySettingRepository: DeliverySettingRepository,
        shopId: String,
        useCache: Boolean,
    ): DeliverySettingModel? = DataCacheUtil.fetchDeliverySetting(deliverySettingRepository, shopId, useCache)
}
