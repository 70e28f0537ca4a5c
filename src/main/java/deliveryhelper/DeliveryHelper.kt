/*
 * Fetches the shop's delivery-platform setting through DataCacheUtil.fetchDeliverySetting, passing
 * the repository, shop id and cache flag through; a null result is returned as is.
 */
package deliveryhelper

import app.datacache.DataCacheUtil
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel

/** The shop's delivery-platform setting, cached (see DataCacheUtil). */
object DeliveryHelper {
    suspend fun getDeliverySetting(
        deliverySettingRepository: DeliverySettingRepository,
        shopId: String,
        useCache: Boolean,
    ): DeliverySettingModel? = DataCacheUtil.fetchDeliverySetting(deliverySettingRepository, shopId, useCache)
}
