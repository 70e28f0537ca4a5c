/*
 * Supplies the DishCategoryDao that DatabaseModule builds from an AppDatabase, rejecting a null
 * result with NullPointerException.
 */
package app.database;

import app.database.dao.DishCategoryDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class DishCategoryDaoProvider {
  public static DishCategoryDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideDishCategoryDao(db));
  }
}
