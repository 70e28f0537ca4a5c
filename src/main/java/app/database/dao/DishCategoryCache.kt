/*
 * Keeps each shop's dish categories in memory and loads them page by page through DishCategoryDao
 * on a miss. Loading first counts the shop's rows, then reads limit/offset pages until the offset
 * passes that count. When a page is too large for SQLite to return, the page is retried smaller,
 * and a row that fails alone is skipped. Errors are logged and produce a partial or empty list
 * rather than an exception. Coroutine cancellation is rethrown. getDishCategoriesByShop reads only
 * the map and never loads.
 */
package app.database.dao

import app.log.LogUtils
import com.fensaren.export_db.entity.NewDishCategoryEntity
import java.util.concurrent.CancellationException
import kotlin.math.max

/**
 * 菜品分类缓存管理
 */
object DishCategoryCache {
    private val dishCategoriesByShop = mutableMapOf<String, List<NewDishCategoryEntity>>()

    /**
     * 获取所有菜品分类（带缓存）
     */
    suspend fun getAllDishCategories(
        dao: DishCategoryDao,
        shopId: String,
        pageSize: Int = 50
    ): List<NewDishCategoryEntity> {
        val cachedCategories = dishCategoriesByShop[shopId]
        // An empty cached list counts as a miss, so an empty load result is retried on the next
        // call.
        if (cachedCategories.isNullOrEmpty()) {
            val categories = getAllDishCategoriesFromDbSafe(dao, shopId, pageSize)
            dishCategoriesByShop[shopId] = categories
        }
        return dishCategoriesByShop[shopId]!!
    }

    /**
     * 安全地从数据库获取所有菜品分类
     */
    private suspend fun getAllDishCategoriesFromDbSafe(
        dao: DishCategoryDao,
        shopId: String,
        initialPageSize: Int
    ): List<NewDishCategoryEntity> {
        val allCategories = mutableListOf<NewDishCategoryEntity>()
        var offset = 0
        var currentPageSize = initialPageSize

        try {
            // The count is read once, so rows added during paging past this total are not read.
            val totalCount = dao.countDishCategories(shopId)

            while (offset < totalCount) {
                try {
                    val currentPage = dao.getDishCategoriesPage(shopId, currentPageSize, offset)
                    allCategories.addAll(currentPage)
                    // Offset moves by the requested size, not by the rows returned.
                    offset += currentPageSize
                    // A successful page restores the full size, so shrinking applies only to the
                    // page that failed.
                    currentPageSize = initialPageSize
                } catch (e: android.database.sqlite.SQLiteBlobTooBigException) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "getAllDishCategoriesSafe",
                            "exception" to e.javaClass.simpleName,
                            "msg" to "Data too large exception, page size: $currentPageSize, offset: $offset, try reducing the page size.",
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                    // 逐步减小页大小，单行仍过大时跳过该行
                    if (currentPageSize > 10) {
                        // Starting from 50, repeated failures give 25, then 12, then 10, then 1,
                        // and a failure at 1 skips that row.
                        currentPageSize = max(10, currentPageSize / 2)
                    } else if (currentPageSize > 1) {
                        currentPageSize = 1
                    } else {
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "func" to "getAllDishCategoriesSafe",
                                "exception" to e.javaClass.simpleName,
                                "msg" to "Skip large data rows, offset: $offset",
                                "stackTrace" to LogUtils.buildCallStack()
                            )
                        )
                        // Only the single row that cannot be read is skipped, and paging resumes
                        // after it at full size.
                        offset++
                        currentPageSize = initialPageSize
                    }
                } catch (e: Exception) {
                    // Rethrowing lets cancellation stop the coroutine instead of being logged as a
                    // data error.
                    if (e is CancellationException) throw e
                    if (e !is CancellationException) {
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "func" to "getAllDishCategoriesSafe",
                                "exception" to e.javaClass.simpleName,
                                "msg" to "Query dish category exception, offset: $offset",
                                "stackTrace" to LogUtils.buildCallStack()
                            )
                        )
                    }
                    // Any other failure skips one offset and retries at the same page size.
                    offset++
                }
            }
        } catch (e: Exception) {
            // This catch covers a failed count and anything the inner catches rethrow except
            // cancellation.
            if (e is CancellationException) throw e
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "getAllDishCategoriesSafe",
                    "exception" to e.javaClass.simpleName,
                    "msg" to "An exception occurred while retrieving the total number of dish categories, shopId: $shopId",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            // The empty list is stored by the caller, and the next call loads again.
            return emptyList()
        }

        // An empty result is only logged and is still returned and cached.
        if (allCategories.isEmpty()) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "getAllDishCategoriesSafe",
                    "exception" to "NoData",
                    "msg" to "No data returned from the database, shopId: $shopId",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }

        return allCategories
    }

    /**
     * 获取指定店铺的菜品分类（从缓存）
     */
    fun getDishCategoriesByShop(shopId: String): List<NewDishCategoryEntity>? {
        // This is null for a shop that has never been loaded or after clearAll.
        return dishCategoriesByShop[shopId]
    }

    /**
     * 清除所有缓存
     */
    fun clearAll() {
        dishCategoriesByShop.clear()
    }
}
