package app.database;

import app.database.dao.PrinterDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class PrinterDaoProvider implements ViewModelKeyProvider<PrinterDao> {
  /**
   * Delegates to DatabaseModule.providePrinterDao with the given database; the result goes through
   * ViewModelKeys.checkNotNull.
   */
  public static PrinterDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.providePrinterDao(db));
  }
}
