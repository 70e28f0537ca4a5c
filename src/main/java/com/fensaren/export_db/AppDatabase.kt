/*
 * Room opens this database as one process-wide instance through getInstance, and each abstract DAO
 * accessor is implemented by Room's generated code. getInstance uses double-checked locking: the
 * volatile field is read without a lock, then checked again inside synchronized, so concurrent
 * first calls build only one database. The builder is given the application context, so no
 * Activity or other short-lived context is kept by the singleton. On an upgrade, Room looks for a
 * chain of the registered migrations from the file's stored version up to 25. No destructive
 * fallback is set, so opening fails when no such chain exists.
 */
package com.fensaren.export_db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.database.Migration11To12
import app.database.Migration12To13
import app.database.Migration13To14
import app.database.Migration14To15
import app.database.Migration15To16
import app.database.Migration16To17
import app.database.Migration17To18
import app.database.Migration18To19
import app.database.Migration21To22
import app.database.Migration22To23
import app.database.Migration23To24
import app.database.Migration24To25
import app.database.Migration3To4
import app.database.Migration6To7
import app.database.dao.CallerIdDao
import app.database.dao.DishCategoryDao
import app.database.dao.DishDao
import app.database.dao.ElectronicScaleDao
import app.database.dao.PlaceholderDao
import app.database.dao.PrintWorkDao
import app.database.dao.PrinterDao
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity

/**
 * The app's local database, file app_db.db: printers and their print jobs, the cached menu,
 * caller ids, the scale and batch settlements. Upgrades run the migrations in app.database.
 */
@Database(
    entities = [
        PrinterEntity::class,
        PrintWorkListEntity::class,
        DishModelEntity::class,
        NewDishCategoryEntity::class,
        CallerIDEntity::class,
        ElectronicScaleEntity::class,
        AutoBatchSettlementEntity::class,
    ],
    version = 25,
    exportSchema = false,
)
/**
 * Room uses DbConverters for every entity and DAO in this database, which lets list and object
 * fields be stored as single text columns.
 */
@TypeConverters(DbConverters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each accessor returns a DAO that works on this same database instance.
     */
    abstract fun printerDao(): PrinterDao
    abstract fun printWorkDao(): PrintWorkDao
    abstract fun dishDao(): DishDao
    abstract fun dishCategoryDao(): DishCategoryDao
    abstract fun callerIdDao(): CallerIdDao
    abstract fun electronicScaleDao(): ElectronicScaleDao
    abstract fun placeholderDao(): PlaceholderDao

    companion object {
        /**
         * Changing this name makes Room open a new, empty file instead of the existing one.
         */
        const val DATABASE_NAME = "app_db.db"

        /**
         * Volatile makes a thread that skips the lock see the finished instance, not a partly
         * built one.
         */
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // Once the database is built, this fast path returns it without taking the lock.
            return instance ?: synchronized(this) {
                // A thread that was waiting on the lock finds the instance built by the first
                // thread here, so it does not build a second one.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                ).addMigrations(
                    Migration3To4(),
                    Migration6To7(),
                    Migration11To12(),
                    Migration12To13(),
                    Migration13To14(),
                    Migration14To15(),
                    Migration15To16(),
                    Migration16To17(),
                    Migration17To18(),
                    Migration18To19(),
                    Migration21To22(),
                    Migration22To23(),
                    Migration23To24(),
                    Migration24To25(),
                ).build().also { instance = it }
            }
        }
    }
}
