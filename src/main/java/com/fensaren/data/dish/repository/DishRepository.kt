/*
 * Keeps a shop's menu in sync between the dish service and the local database, and answers reads
 * from DishCategoryCache and DishCache. Network calls run on Dispatchers.IO and return BaseModel
 * wrappers, where code 0 means success. Every menu write goes through insertIntoDb, which stamps
 * the shop id, clears the in-memory caches, then deletes and reinserts that shop's rows. Callers
 * that fetch and store the menu then read categories and dishes again through the caches. The
 * other methods (extras, display settings, stock updates) turn the response code into a Result,
 * failing with CommonApiException unless noted.
 */
package com.fensaren.data.dish.repository

import app.database.dao.DishCache
import app.database.dao.DishCategoryCache
import app.database.dao.DishCategoryDao
import app.database.dao.DishDao
import app.log.LogUtils
import log.XidManager
import extensions.isTrue
import com.fensaren.data.dish.exception.OutOfStockErrorException
import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.data.utils.ConcurrentRequestController
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import dish.api.DishMenuApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * dishApi is internal so same-module helpers can reach it, also under the alias api below; both
 * DAOs stay private to this class.
 */
class DishRepository(
    internal val dishApi: DishMenuApi,
    private val dishCategoryDao: DishCategoryDao,
    private val dishDao: DishDao,
) {
    /**
     * Only getNewAllDishFromNet runs through this controller, configured in SMART mode with at
     * most 3 cached results kept for 10_000 ms.
     */
    private val requestController = ConcurrentRequestController(
        taskName = "菜品数据",
        mode = ConcurrentRequestController.Mode.SMART,
        maxCacheSize = 3,
        cacheTtlMs = 10_000L
    )

    /**
     * Returns the service's next_update_ttl, or 0 whenever the request fails or the field is
     * missing. Which request is sent depends on whether the shop already has a menu locally.
     */
    suspend fun getAllDishNextUpdateTTL(
        shopId: String,
        needSalesQuantity: Boolean,
    ): Long {

        // Cached category count, falling back to the number of dishes stored in the database
        val dishNum = DishCategoryCache.getCachedCategories(shopId).takeIf { it?.isNotEmpty().isTrue() }?.let {
            // Counts cached categories when there are any, otherwise counts dish rows; the number
            // is only compared with 0, so mixing the two units does not matter.
            it.size
        } ?: countDishes(shopId)

        val requestParams =
            mapOf("shop_id" to shopId, "channel" to "pos", "need_sales_quantity" to needSalesQuantity)

        // With local data only the next update TTL is queried; otherwise the full menu is fetched and stored
        if (dishNum > 0) {
            @Suppress("NAME_SHADOWING") val model = withContext(Dispatchers.IO) {
                dishApi.requestNextUpdateTtl(requestParams)
            }

            // A code-0 reply with no TTL is logged under a different message than a non-zero code,
            // but both give 0.
            return if (model.code == 0) {

                model.data?.next_update_ttl ?: let {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getAllDishNextUpdateTTL",
                            "message" to "查询菜品更新时间异常_1",
                            "xid" to XidManager.getXid(),
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                    0
                }
            } else {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getAllDishNextUpdateTTL",
                        "message" to "查询菜品更新时间异常_2",
                        "xid" to XidManager.getXid(),
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
                0
            }
        } else {

            // No local menu, so the full menu is fetched here and stored, not just the TTL.
            @Suppress("NAME_SHADOWING") val model = withContext(Dispatchers.IO) {
                dishApi.requestDishUpdateInfo(requestParams)
            }

            if (model.code != 0) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getAllDishNextUpdateTTL",
                        "message" to "菜品更新时间异常_2",
                        "dishNum" to (model.data?.items?.size ?: ""),
                        "xid" to XidManager.getXid(),
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
                return 0
            }

            // An empty item list is logged and not stored, so existing rows are left alone; the
            // TTL below is still returned.
            if (model.data?.items?.isEmpty().isTrue()) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getAllDishNextUpdateTTL",
                        "message" to "菜品列表数据异常",
                        "dishNum" to (model.data?.items?.size ?: ""),
                        "xid" to XidManager.getXid(),
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
            } else {
                insertIntoDb(model.data, shopId)

                // The results are discarded; these reads go through the two caches that
                // insertIntoDb has just cleared.
                getDishCategoryList(shopId)
                getDishModelsFromDb(shopId)
            }

            return model.data?.next_update_ttl ?: let {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getAllDishNextUpdateTTL",
                        "message" to "菜品更新时间异常_1",
                        "dishNum" to (model.data?.items?.size ?: ""),
                        "xid" to XidManager.getXid(),
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
                0
            }
        }
    }

    suspend fun getAllExtraNeedingFromNet(shopId: String): Result<List<ExtraModel>> {

        val params = mapOf("shop_id" to shopId, "type" to "needing")

        @Suppress("NAME_SHADOWING") val model: BaseModel<AllExtraOptionModel> =
            withContext(Dispatchers.IO) {
                dishApi.requestExtraNeeding(params)
            }

        // An empty items list counts as a failure, the same as a non-zero code.
        return if (model.code == 0 && model.data?.items?.isNotEmpty() == true) {
            val list = model.data?.items
            // The non-null assertion cannot throw because the condition above already required
            // non-empty items.
            Result.success(list!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getAllExtraOptionFromNet(shopId: String): Result<List<ExtraModel>> {
        val params = mapOf("shop_id" to shopId, "type" to "option")

        @Suppress("NAME_SHADOWING") val model =
            withContext(Dispatchers.IO) {
                dishApi.requestExtraOption(params)
            }
        // Same rule as the needing list: success needs code 0 and at least one item.
        return if (model.code == 0 && model.data?.items?.isNotEmpty() == true) {
            val list = model.data?.items
            Result.success(list!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getDishCategoryList(shopId: String): List<NewDishCategoryEntity> {
        return DishCategoryCache.getAllDishCategories(dishCategoryDao, shopId)
    }

    suspend fun countDishes(shopId: String): Int {
        return dishDao.countDishes(shopId)
    }

    suspend fun getDishDisplaySetting(shopId: String): Result<DishSettingModel?> {

        @Suppress("NAME_SHADOWING") val model: BaseModel<DishSettingModel> =
            withContext(Dispatchers.IO) {
                dishApi.requestDisplaySetting(shopId)
            }

        return if (model.code == 0) {
            // A code-0 reply can still carry null data, so the success value is nullable.
            Result.success(model.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getDishInfoList(
        shopId: String,
        needSalesQuantity: Boolean,
        dishRequestSourceType: DishRequestSourceType,
        showToast: Boolean,
    ): Pair<List<NewDishCategoryEntity>, List<DishModelEntity>> {

        // JustDb reads only local data, NetThenDb refreshes from the network first, and DbThenNet
        // reads locally and refreshes only when something is missing.
        return when (dishRequestSourceType) {
            DishRequestSourceType.JustDb -> {
                val listCategory = getDishCategoryList(shopId)
                val listModel = getDishModelsFromDb(shopId)

                Pair(listCategory, listModel)
            }

            DishRequestSourceType.NetThenDb -> {
                // The fetched model is ignored; if the fetch fails, the lists below are whatever
                // the database already held.
                this.getNewAllDishFromNet(shopId, needSalesQuantity)
                val listCategory = getDishCategoryList(shopId)
                val listModel = getDishModelsFromDb(shopId)

                Pair(listCategory, listModel)
            }

            DishRequestSourceType.DbThenNet -> {
                val listModelFromDb = getDishModelsFromDb(shopId)
                val listCategoryFromDb = getDishCategoryList(shopId)

                // If either list is empty, the NetThenDb branch is used. That branch never
                // recurses, so the fallback happens at most once.
                if (listModelFromDb.isEmpty() || listCategoryFromDb.isEmpty()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getDishCategoryListFromDb",
                            "message" to "菜品信息为空",
                            "shopId" to shopId,
                            "allDishes.size" to listModelFromDb.size,
                            "allDishesCategory.size" to listCategoryFromDb.size,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )

                    getDishInfoList(shopId, needSalesQuantity, DishRequestSourceType.NetThenDb, showToast)
                } else {
                    // The lists are read again through the caches instead of reusing the two lists
                    // read above.
                    val listCategory = getDishCategoryList(shopId)
                    val listModel = getDishModelsFromDb(shopId)

                    Pair(listCategory, listModel)
                }
            }
        }
    }

    suspend fun getDishModelsFromDb(shopId: String): List<DishModelEntity> {
        return DishCache.getAllDishes(dishDao, shopId)
    }

    suspend fun getNewAllDishFromNet(shopId: String, needSalesQuantity: Boolean): NewDishModel? {
        // An empty shopId returns null without sending a request.
        if (shopId.isEmpty()) return null

        // The block's value (the menu on code 0, otherwise null) is what execute returns to the
        // caller.
        return requestController.execute {
            val params =
                mapOf("shop_id" to shopId, "channel" to "pos", "need_sales_quantity" to needSalesQuantity)

            @Suppress("NAME_SHADOWING") val model: BaseModel<NewDishModel> = withContext(Dispatchers.IO) {
                dishApi.requestDishUpdateInfo(params)
            }

            if (model.code == 0) {
                // Unlike getAllDishNextUpdateTTL, an empty item list is stored here too, which
                // wipes the shop's stored categories and dishes.
                insertIntoDb(model.data, shopId)

                getDishCategoryList(shopId)
                getDishModelsFromDb(shopId)

                model.data
            } else {
                null
            }
        }
    }

    /** The menu service under the name the request helpers use. */
    internal val api: DishMenuApi get() = dishApi

    /**
     * Gives same-module callers the private write path with the same behaviour.
     */
    internal suspend fun insertIntoDbFrom(model: NewDishModel?, shopId: String) = insertIntoDb(model, shopId)

    /**
     * A null model or null items changes nothing. Otherwise categories and dishes are each
     * replaced as a whole for this shop.
     */
    private suspend fun insertIntoDb(
        model: NewDishModel?,
        shopId: String,
    ) {
        // Categories come from the server without the shop id, so it is set before they are stored
        // and before their dishes are pulled out.
        model?.items?.forEach {
            it.shop_id = shopId
        }

        val listCategory: Array<NewDishCategoryEntity>? = model?.items?.toTypedArray()

        // The cache is cleared before the delete and insert so that later reads go back to the
        // database for the new rows.
        if (listCategory != null) {
            DishCategoryCache.clearAll()
            dishCategoryDao.deleteDishCategories(shopId)
            dishCategoryDao.insertDishCategories(*listCategory)
        }

        // Flattens every category's dishes_list into one array; a null list adds nothing. For
        // example, categories holding 2, null and 3 dishes give 5 dish rows.
        val listModel: Array<DishModelEntity>? = model?.items?.map { category ->
            category.dishes_list
        }?.flatMap { dishes ->
            dishes ?: emptyList()
        }?.toTypedArray()

        listModel?.forEach { model ->
            model.shop_id = shopId
            // category_id is rebuilt from the dish's own category_list, so a dish listing
            // categories with ids "a" and "b" stores ["a", "b"].
            model.category_id = model.category_list.map {
                it.id
            }

            // Extras whose stock_status is exactly "delisted" are dropped before storage; a null
            // list stays null. The same filter applies to the two lists below.
            model.extra_option_list = model.extra_option_list?.filterNot { filter ->
                "delisted" == filter.stock_status
            }

            model.extra_needing_list = model.extra_needing_list?.filterNot { filter ->
                "delisted" == filter.stock_status
            }

            model.modifier_add_ons_list = model.modifier_add_ons_list?.filterNot { filter ->
                "delisted" == filter.stock_status
            }
        }

        // listModel is null only when the model or its items are null. An empty array still clears
        // the cache and deletes the shop's dishes.
        listModel?.let {
            DishCache.clearAll()
            dishDao.deleteDishes(shopId)
            dishDao.insertDishes(*listModel)
        }
    }

    suspend fun updateDishDisplaySetting(
        shopId: String,
        displayOption: List<String>,
        isShowPrice: Boolean,
        saleStatus: String,
        sort: String,
        buttonSize: String,
    ): Result<Boolean> {
        // The keys match the field names the display-setting service expects; the list and
        // booleans are sent as given.
        val param = mapOf(
            "shop_id" to shopId,
            "display_option" to displayOption,
            "is_show_price" to isShowPrice,
            "sale_status" to saleStatus,
            "sort" to sort,
            "button_size" to buttonSize
        )

        @Suppress("NAME_SHADOWING") val model: BaseModel<Boolean> =
            withContext(Dispatchers.IO) {
                dishApi.requestDisplaySettingUpdate(param)
            }

        // The reply's data is ignored; a code of 0 alone becomes success(true).
        return if (model.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun updateDishSetting(model: DishUpdateStockModel): Result<Boolean> {

        @Suppress("NAME_SHADOWING") val model = withContext(Dispatchers.IO) {
            dishApi.requestStockUpdate(model)
        }

        // Code 25002 becomes OutOfStockErrorException so callers can tell it apart from other
        // failures, which become CommonApiException.
        return when (model.code) {
            0 -> Result.success(true)
            25002 -> Result.failure(OutOfStockErrorException())
            else -> Result.failure(CommonApiException())
        }
    }
}
