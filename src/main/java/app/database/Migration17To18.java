/*
 * Room migration from schema version 17 to 18 that runs no SQL, so all tables and rows pass
 * through unchanged.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration17To18 extends Migration {
    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // No schema changes in this version step.
    }


}
