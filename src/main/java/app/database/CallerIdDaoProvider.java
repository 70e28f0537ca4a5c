/*
 * Hands out the CallerIdDao taken from DatabaseModule for a given AppDatabase, throwing
 * NullPointerException if the module returns null.
 */
package app.database;

import app.database.dao.CallerIdDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class CallerIdDaoProvider {
  public static CallerIdDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideCallerIdDao(db));
  }
}
