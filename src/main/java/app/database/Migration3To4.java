/*
 * Room migration from version 3 to 4 that creates the printer table.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration3To4 extends Migration {
    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The key combines sn, shop_id and printer_type, so one sn may appear once per shop and
        // type. printer_type falls back to 'bluetooth' when omitted, while the other NOT NULL
        // columns need explicit values.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `printer` (" +
                        "`sn` TEXT NOT NULL, " +
                        "`name` TEXT NOT NULL, " +
                        "`device_name` TEXT NOT NULL, " +
                        "`shop_id` TEXT NOT NULL, " +
                        "`printer_type` TEXT NOT NULL DEFAULT 'bluetooth', " +
                        "`print_setting` TEXT NOT NULL, " +
                        "`create_at` INTEGER NOT NULL, " +
                        "`update_at` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`sn`, `shop_id`, `printer_type`)" +
                        ")"
        );
    }


}
