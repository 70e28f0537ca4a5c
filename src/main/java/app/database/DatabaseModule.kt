/*
 * Hilt module in the singleton component that supplies the app's AppDatabase and the DAOs taken
 * from it. Each DAO provider receives the database from provideDatabase, so all DAOs come from one
 * database object.
 */
package app.database

import android.content.Context
import app.database.dao.CallerIdDao
import app.database.dao.DishCategoryDao
import app.database.dao.DishDao
import app.database.dao.ElectronicScaleDao
import app.database.dao.PlaceholderDao
import app.database.dao.PrintWorkDao
import app.database.dao.PrinterDao
import com.fensaren.export_db.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the one AppDatabase and its DAOs.
 */
@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase = AppDatabase.getInstance(context)

    /**
     * This and the other DAO providers are unscoped, so Hilt calls them again for each injection.
     */
    @Provides
    fun providePrinterDao(db: AppDatabase): PrinterDao = db.printerDao()

    @Provides
    fun providePrintWorkDao(db: AppDatabase): PrintWorkDao = db.printWorkDao()

    @Provides
    fun provideDishDao(db: AppDatabase): DishDao = db.dishDao()

    @Provides
    fun provideDishCategoryDao(db: AppDatabase): DishCategoryDao = db.dishCategoryDao()

    @Provides
    fun provideCallerIdDao(db: AppDatabase): CallerIdDao = db.callerIdDao()

    @Provides
    fun provideElectronicScaleDao(db: AppDatabase): ElectronicScaleDao = db.electronicScaleDao()

    @Provides
    fun providePlaceholderDao(db: AppDatabase): PlaceholderDao = db.placeholderDao()
}
