/*
 * Keeps each shop's dish list in memory, reading it once from DishDao and serving later calls from
 * the map until clearAll.
 */
package app.database.dao

import com.fensaren.export_db.entity.DishModelEntity

object DishCache {
    private val dishesByShop = mutableMapOf<String, MutableList<DishModelEntity>>()

    suspend fun getAllDishes(dao: DishDao, shopId: String): MutableList<DishModelEntity> {
        val cachedDishes = dishesByShop[shopId]
        // An empty list counts as a miss, so a shop with no dishes queries the database on every
        // call.
        if (cachedDishes.isNullOrEmpty()) {
            val dishes = dao.getAllDishes(shopId)
            dishesByShop[shopId] = dishes
        }
        // The stored mutable list itself is returned, so callers that change it change the cache.
        return dishesByShop[shopId]!!
    }

    fun clearAll() {
        dishesByShop.clear()
    }
}
