/*
 * Room migration from version 6 to 7 that adds nullable is_open_price to new_dish; existing rows
 * read NULL there.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {

        database.execSQL("ALTER TABLE `new_dish` ADD COLUMN `is_open_price` INTEGER DEFAULT NULL");

    }


}
