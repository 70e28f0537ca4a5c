package app.database;

import app.database.dao.PrintWorkDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class PrintWorkDaoProvider implements ViewModelKeyProvider<PrintWorkDao> {
  /**
   * Delegates to DatabaseModule.providePrintWorkDao with the given database; the result goes
   * through ViewModelKeys.checkNotNull.
   */
  public static PrintWorkDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.providePrintWorkDao(db));
  }
}
