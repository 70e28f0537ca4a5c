/*
 * Supplies the PlaceholderDao that DatabaseModule builds from an AppDatabase, rejecting a null
 * result with NullPointerException.
 */
package app.database;

import app.database.dao.PlaceholderDao;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class PlaceholderDaoProvider {
  public static PlaceholderDao provideDao(DatabaseModule instance, AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.providePlaceholderDao(db));
  }
}
