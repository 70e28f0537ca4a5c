package app.database;

import android.content.Context;

import com.fensaren.export_db.AppDatabase;

import inject.ViewModelKeyProvider;

import preconditions.ViewModelKeys;

public final class DatabaseProvider implements ViewModelKeyProvider<AppDatabase> {
  /**
   * Passes the context to DatabaseModule.provideDatabase and returns the result through
   * ViewModelKeys.checkNotNull.
   */
  public static AppDatabase provideDatabase(DatabaseModule instance, Context context) {
    return ViewModelKeys.checkNotNull(instance.provideDatabase(context));
  }
}
