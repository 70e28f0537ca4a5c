/*
 * Pages store lists from the shopeefood platform, using the last store's id as the cursor for the
 * next fetch. The cursor is kept in nextKey and currentKey rather than taken from params.key, so
 * repository must be set before the first load.
 */
package com.fensaren.module_delivery.shopee_food.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState

import account.AccountManager

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.DeliveryPlatformSource
import com.fensaren.data.delivery.common.net.request
import com.fensaren.module_delivery.shopee_food.login.model.Store
import com.fensaren.module_common.net.ApiError
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException


class StoreListPagingSource : PagingSource<Long, Store>(), DeliveryPlatformSource {

    override fun getPlatform(): Platform = Platform.shopeefood

    lateinit var repository: ShopeeFoodRepository
    var nextKey: Long? = null
    var currentKey: Long? = null

    override fun getRefreshKey(state: PagingState<Long, Store>): Long? {
        return null
    }

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, Store> {
        val shopModel =
            request(onError = TokenErrorHandler) { repository.fetchShopList(nextKey) }
        if (shopModel?.error == 0) {
            currentKey = nextKey
            // A page with no stores gives null, which ends paging; a page ending with store id 42
            // makes 42 the next key.
            nextKey = shopModel.data?.store_list?.let { it.lastOrNull() }?.store_id
            return LoadResult.Page(shopModel.data?.store_list ?: listOf(), currentKey, nextKey)
        }

        // A nonzero error code or a null response both become a generic error result.
        return LoadResult.Error(CommonApiException())
    }

    private object TokenErrorHandler :(ApiException)->Unit{
        override fun invoke(error: ApiException) {
            // Only token-invalid failures are acted on here; other error types are ignored.
            if(error.type == ApiError.TokenInvalid){
                AccountManager.instance.onTokenInvalid()
            }
        }

    }

}
