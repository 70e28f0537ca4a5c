/*
 * Returns DatabaseModule's PrinterDao for an AppDatabase, throwing NullPointerException instead of
 * passing on null.
 */
package app.database;

import app.database.dao.PrinterDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class PrinterDaoProvider {
  public static PrinterDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.providePrinterDao(db));
  }
}
