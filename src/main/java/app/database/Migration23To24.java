/*
 * Room migration from version 23 to 24 that adds isInternalMessage to print_work_list. Existing
 * rows hold NULL there, and the 24 to 25 copy reads this column.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration23To24 extends Migration {
    public Migration23To24() {
        super(23, 24);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `print_work_list` ADD COLUMN `isInternalMessage` INTEGER DEFAULT NULL");
    }

}
