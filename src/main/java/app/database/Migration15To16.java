/*
 * Room migration from version 15 to 16 that adds the auto_batch_settlement table.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration15To16 extends Migration {
    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {

        // An INTEGER PRIMARY KEY AUTOINCREMENT column aliases SQLite's rowid, so inserting null
        // for id assigns a new number that is never reused. The other nine columns are NOT NULL
        // without defaults.
        database.execSQL("CREATE TABLE IF NOT EXISTS `auto_batch_settlement` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`company_id` TEXT NOT NULL, " +
                "`date` TEXT NOT NULL, " +
                "`status` INTEGER NOT NULL, " +
                "`amount` INTEGER NOT NULL, " +
                "`sn` TEXT NOT NULL, " +
                "`reason_type` INTEGER NOT NULL, " +
                "`is_auto` INTEGER NOT NULL, " +
                "`create_at` INTEGER NOT NULL, " +
                "`update_at` INTEGER NOT NULL)"
        );
    }


}
