package app.database;

import app.database.dao.DishCategoryDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class DishCategoryDaoProvider implements ViewModelKeyProvider<DishCategoryDao> {
  /**
   * Delegates to DatabaseModule.provideDishCategoryDao with the given database; the result goes
   * through ViewModelKeys.checkNotNull.
   */
  public static DishCategoryDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.provideDishCategoryDao(db));
  }
}
