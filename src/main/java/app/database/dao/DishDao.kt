package app.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.DishModelEntity

/**
 * dishes
 */
@Dao
interface DishDao {

    /**
     * 插入
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDishes(vararg dish: DishModelEntity)

    /**
     * 删除
     */
    @Query("delete from new_dish where shop_id=:shopId")
    suspend fun deleteDishes(shopId: String)

    /**
     * 查询数量
     */
    @Query("select count(*) from new_dish where shop_id=:shopId")
    suspend fun countDishes(shopId: String) : Int

    /**
     * 所有
     */
    @Query("select * from new_dish where shop_id=:shopId")
    suspend fun getAllDishes(shopId: String): MutableList<DishModelEntity>
}
