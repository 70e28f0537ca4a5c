package app.database;

import app.database.dao.ElectronicScaleDao;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class ElectronicScaleDaoProvider implements ViewModelKeyProvider<ElectronicScaleDao> {
  /**
   * Delegates to DatabaseModule.provideElectronicScaleDao with the given database; the result goes
   * through ViewModelKeys.checkNotNull.
   */
  public static ElectronicScaleDao provideDao(DatabaseModule instance, AppDatabase db) {
    return ViewModelKeys.checkNotNull(instance.provideElectronicScaleDao(db));
  }
}
