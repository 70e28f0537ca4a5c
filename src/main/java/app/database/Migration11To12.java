/*
 * Room migration from schema version 11 to 12 that runs no SQL, so all tables and rows pass
 * through unchanged.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration11To12 extends Migration {
    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // No schema changes in this version step.
    }


}
