/*
 * Room migration from version 16 to 17 that adds one nullable text column to new_dish.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration16To17 extends Migration {
    public Migration16To17() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {

        // Existing new_dish rows read NULL in the new column.
        database.execSQL("ALTER TABLE `new_dish` ADD COLUMN `modifier_add_ons_list` TEXT DEFAULT NULL");

    }

}
