/*
 * Room migration from version 13 to 14 that adds the drarador table and changes nothing else.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration13To14 extends Migration {
    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // IF NOT EXISTS skips creation if the table is already there. device_id alone is the key,
        // so each device has at most one row. Every column is NOT NULL with no default, so an
        // insert must supply all ten values.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `drarador` (" +
                        "`device_id` TEXT NOT NULL, " +
                        "`enable` INTEGER NOT NULL, " +
                        "`drarador_type` TEXT NOT NULL, " +
                        "`connect_type` TEXT NOT NULL, " +
                        "`usb_port` TEXT NOT NULL, " +
                        "`is_unit_conversion` INTEGER NOT NULL, " +
                        "`weight_unit` TEXT NOT NULL, " +
                        "`sn` TEXT NOT NULL, " +
                        "`create_at` INTEGER NOT NULL, " +
                        "`update_at` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`device_id`)" +
                        ")"
        );
    }


}
