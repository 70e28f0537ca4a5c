/*
 * Fetches a shop's full dish list for the pos channel on the IO dispatcher. It stores the list
 * through insertIntoDbFrom when the call succeeds with at least one menu group, and otherwise logs
 * an exception event. It then removes delisted extras in place from the data it returns.
 */
package com.fensaren.data.dish.repository

import app.log.Defaults
import app.log.LogUtils
import com.fensaren.export_db.entity.NewDishModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DishRepository.getNewAllDishFromNet(
    shopId: String, needSalesQuantity: Boolean
):NewDishModel?{
    val params = mapOf(
        "shop_id" to shopId,
        "channel" to "pos",
        "need_sales_quantity" to needSalesQuantity
    )

    // Taken before the switch to Dispatchers.IO and passed to apiErrorHandler. The failure log
    // below builds a fresh stack instead.
    val stackTrace = LogUtils.buildCallStack()
    val model = withContext(Dispatchers.IO) { apiErrorHandler(stackTrace, dishApi, params) }
    val data = model.data
    // An empty items list counts as a failure. Code 0 with zero groups is logged with dishNum 0,
    // while null items log dishNum as an empty string.
    if (model.code == 0 && data?.items?.isNotEmpty() == true) {
        insertIntoDbFrom(data,shopId)
    } else {
        LogUtils.logEvent(
            "Exception",
            mapOf(
                "func" to "getNewAllDishFromNet",
                "message" to "查询菜品列表数据异常",
                "result_code" to model.code,
                "dishNum" to (data?.items?.size ?: ""),
                "xid" to Defaults.DefaultXid.get(),
                "stackTrace" to LogUtils.buildCallStack()
            )
        )

    }
    // Drop delisted extras from every dish
    model.data?.items?.forEach { menues ->
        menues.dishes_list?.forEach { dishModel ->
            dishModel.extra_option_list =
                dishModel.extra_option_list?.filter {
                    it.stock_status != "delisted"
                }
            dishModel.extra_needing_list =
                dishModel.extra_needing_list?.filter {
                    it.stock_status != "delisted"
                }
            dishModel.modifier_add_ons_list =
                dishModel.modifier_add_ons_list?.filter {
                    it.stock_status != "delisted"
                }
        }
    }
    // Returns data even when the code is non-zero, so the result is null only when the response
    // carried no data.
    return data
}
