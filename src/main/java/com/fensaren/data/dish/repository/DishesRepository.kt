/*
 * Fetches the shop's menu for the "pos" channel, grouped by category, on the IO dispatcher and
 * wraps it in a Result, so a backend failure code comes back as a failure instead of being thrown.
 */
package com.fensaren.data.dish.repository

import android.content.Context
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.project_common.net.CommonApiException
import dish.api.DishListApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The shop's menu by category, for settings screens (e.g. which dishes a printer prints).
 */
class DishesRepository(
    private val context: Context,
    private val dishesApi: DishListApi,
) {
    suspend fun getCategories(shopId: String): Result<List<CategorizedDishesModel>> {
        // A transport error thrown by the call is not caught here and reaches the caller.
        val model = withContext(Dispatchers.IO) {
            dishesApi.getShopMenuDishes(mapOf("shop_id" to shopId, "channel" to "pos"))
        }
        // Code 0 with no data or no items gives an empty list, not a failure; the failure for any
        // other code carries no backend message.
        return if (model.code == 0) {
            Result.success(model.data?.items.orEmpty())
        } else {
            Result.failure(CommonApiException())
        }
    }
}
