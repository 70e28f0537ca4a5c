package app.database;

import app.database.dao.DishDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class DishDaoProvider implements ViewModelKeyProvider<DishDao> {
  /**
   * Delegates to DatabaseModule.provideDishDao with the given database; the result goes through
   * ViewModelKeys.checkNotNull.
   */
  public static DishDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.provideDishDao(db));
  }
}
