/*
 * Returns DatabaseModule's PrintWorkDao for an AppDatabase, throwing NullPointerException instead
 * of passing on null.
 */
package app.database;

import app.database.dao.PrintWorkDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class PrintWorkDaoProvider {
  public static PrintWorkDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.providePrintWorkDao(db));
  }
}
