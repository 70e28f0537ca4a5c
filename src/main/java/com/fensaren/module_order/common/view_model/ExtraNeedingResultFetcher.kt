/*
 * Fetches the extra-needing list for the current shop through DataCacheUtil, using the view
 * model's dish repository and passing forceRefresh as the refresh flag.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.ExtraModel
import app.datacache.DataCacheUtil
import app.common.util.ShopUtil

internal class ExtraNeedingResultFetcher(
    private val model: OrderBaseViewModel,
    private val forceRefresh: Boolean,
) {
    /**
     * The Result is returned as is, so callers handle both success and failure. The shop id is
     * looked up again on each call.
     */
    suspend fun fetch(): Result<List<ExtraModel>> {
        return DataCacheUtil.getExtraNeedingList(
            dishRepository = model.dishRepository,
            shopId = ShopUtil.getShopId2(model.shopRepository),
            refresh = forceRefresh,
        )
    }
}
