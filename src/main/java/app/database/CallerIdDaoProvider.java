package app.database;

import app.database.dao.CallerIdDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class CallerIdDaoProvider implements ViewModelKeyProvider<CallerIdDao> {
  /**
   * Delegates to DatabaseModule.provideCallerIdDao with the given database; the result goes
   * through ViewModelKeys.checkNotNull.
   */
  public static CallerIdDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.provideCallerIdDao(db));
  }
}
