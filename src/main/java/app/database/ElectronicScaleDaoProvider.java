/*
 * Supplies the ElectronicScaleDao that DatabaseModule builds from an AppDatabase, rejecting a null
 * result with NullPointerException.
 */
package app.database;

import app.database.dao.ElectronicScaleDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class ElectronicScaleDaoProvider {
  public static ElectronicScaleDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideElectronicScaleDao(db));
  }
}
