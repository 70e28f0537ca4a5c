/*
 * Room migration from version 21 to 22 that adds two resolution settings to printer.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration21To22 extends Migration {
    public Migration21To22() {
        super(21, 22);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Existing printer rows get manuallyWidth 384 and isResolutionManually 0 from these
        // defaults.
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `manuallyWidth` INTEGER DEFAULT 384");
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `isResolutionManually` INTEGER DEFAULT 0");
    }

}
