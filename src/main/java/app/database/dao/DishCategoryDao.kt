/*
 * Room DAO for the new_dish_category table, keyed by shop_id: a replace-on-conflict insert of any
 * number of rows, a delete of all of a shop's rows, a count, and a paged read.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.NewDishCategoryEntity

@Dao
interface DishCategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDishCategories(vararg newDishModel: NewDishCategoryEntity)

    @Query("delete from new_dish_category where shop_id=:shopId")
    suspend fun deleteDishCategories(shopId: String)

    @Query("select count(*) from new_dish_category where shop_id=:shopId")
    suspend fun countDishCategories(shopId: String): Int

    /**
     * This query has no order by clause, and DishCategoryCache pairs it with the count to walk the
     * rows in limit/offset pages.
     */
    @Query("select * from new_dish_category where shop_id=:shopId limit :limit offset :offset")
    suspend fun getDishCategoriesPage(shopId: String, limit: Int, offset: Int): List<NewDishCategoryEntity>
}
