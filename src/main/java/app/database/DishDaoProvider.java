/*
 * Returns DatabaseModule's DishDao for the given AppDatabase, throwing NullPointerException
 * instead of passing on null.
 */
package app.database;

import app.database.dao.DishDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class DishDaoProvider {
  public static DishDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideDishDao(db));
  }
}
