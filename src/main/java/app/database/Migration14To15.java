/*
 * Room migration from schema version 14 to 15 that runs no SQL, so all tables and rows pass
 * through unchanged.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration14To15 extends Migration {
    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // No schema changes in this version step.
    }


}
