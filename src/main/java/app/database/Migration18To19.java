/*
 * Room migration from version 18 to 19. In one migrate call it first gives printer a retry flag
 * and then creates the print_work_list table.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration18To19 extends Migration {
    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite fills the new isRetry column with 1 for every existing printer row, and the
        // column stays nullable.
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `isRetry` INTEGER DEFAULT 1");
        // The key is printId plus printerSn, so one print id can have one row per printer but not
        // two rows for the same printer. id is a plain nullable INTEGER, not a rowid alias, so
        // nothing assigns it automatically. Only the eight NOT NULL columns must be given on
        // insert, and IF NOT EXISTS skips creation when the table already exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS `print_work_list` (" +
                "`id` INTEGER, " +
                "`shopId` TEXT NOT NULL, " +
                "`printerSn` TEXT NOT NULL, " +
                "`printerName` TEXT NOT NULL, " +
                "`orderType` TEXT NOT NULL, " +
                "`printId` TEXT NOT NULL, " +
                "`printWorkStatus` INTEGER, " +
                "`printWorkFailRetry` INTEGER, " +
                "`orderInfo` TEXT NOT NULL, " +
                "`addWorkTime` TEXT NOT NULL, " +
                "`addWorkTimestamp` INTEGER NOT NULL, " +
                "`models` TEXT, " +
                "`bar_tab_id` TEXT, " +
                "`event` TEXT, " +
                "`order_id` TEXT, " +
                "`service_type` TEXT, " +
                "`order_type` TEXT, " +
                "`sub_type` TEXT, " +
                "`order_id_type` TEXT, " +
                "`biz_type` TEXT, " +
                "`print_condition` TEXT, " +
                "`checkout_id` TEXT, " +
                "`table_id` TEXT, " +
                "`new_order_table_id` TEXT, " +
                "`food_back_id` TEXT, " +
                "`extend_id` TEXT, " +
                "`parent_order_id` TEXT, " +
                "`trigger_source` TEXT, " +
                "`operator_id` TEXT, " +
                "`device_type` TEXT, " +
                "`bizId` TEXT, " +
                "`taskId` TEXT, " +
                "`receiptType` TEXT, " +
                "`is_label_print` INTEGER, " +
                "`retry_count` INTEGER, " +
                "`addPrintWorkTimestamp` INTEGER, " +
                "`tableNumber` TEXT, " +
                "`mealNumber` TEXT, " +
                "PRIMARY KEY(`printId`, `printerSn`))");
    }

}
