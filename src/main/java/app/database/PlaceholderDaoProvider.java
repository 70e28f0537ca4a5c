package app.database;

import app.database.dao.PlaceholderDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class PlaceholderDaoProvider implements ViewModelKeyProvider<PlaceholderDao> {
  /**
   * Delegates to DatabaseModule.providePlaceholderDao with the given database; the result goes
   * through ViewModelKeys.checkNotNull.
   */
  public static PlaceholderDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.providePlaceholderDao(db));
  }
}
