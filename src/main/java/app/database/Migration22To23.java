/*
 * Room migration from version 22 to 23 that adds isPrintQrCode to printer; existing rows get 0
 * from the default.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration22To23 extends Migration {
    public Migration22To23() {
        super(22, 23);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `isPrintQrCode` INTEGER DEFAULT 0");
    }

}
