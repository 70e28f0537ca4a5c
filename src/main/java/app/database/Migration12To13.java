/*
 * Room migration from version 12 to 13 that adds the caller_id table and leaves existing tables
 * untouched.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration12To13 extends Migration {
    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // IF NOT EXISTS skips creation when caller_id is already present. The composite key allows
        // one row per company_id and phone pair, and every column is NOT NULL without defaults, so
        // an insert must supply all eight values.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `caller_id` (" +
                        "`company_id` TEXT NOT NULL, " +
                        "`phone` TEXT NOT NULL, " +
                        "`user_id` TEXT NOT NULL, " +
                        "`name` TEXT NOT NULL, " +
                        "`avatar` TEXT NOT NULL, " +
                        "`is_show_dialog` INTEGER NOT NULL, " +
                        "`create_at` INTEGER NOT NULL, " +
                        "`update_at` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`company_id`, `phone`)" +
                        ")"
        );
    }

}
