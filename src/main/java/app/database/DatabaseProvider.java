/*
 * Obtains the AppDatabase from DatabaseModule.provideDatabase for a Context and throws
 * NullPointerException when the module yields null.
 */
package app.database;

import android.content.Context;

import com.fensaren.export_db.AppDatabase;
import dagger.internal.Preconditions;

public final class DatabaseProvider {
  public static AppDatabase provideDatabase(DatabaseModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase(context));
  }
}
