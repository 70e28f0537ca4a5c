/*
 * Room migration from version 24 to 25 that rebuilds print_work_list with three retry-scheduling
 * columns and an index on nextRetryTime. It creates a new table under a temporary name, copies
 * every row across, drops the old table, renames the new one into place and then adds the index.
 * The order matters: dropping before the copy would lose all rows, and the rename needs the old
 * name to be free first.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration24To25 extends Migration {
    public Migration24To25() {
        super(24, 25);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {

        // The table has the old columns and key, plus retryCount and nextRetryTime defaulting to 0
        // and printJobStatus defaulting to 'Pending'. All three are NOT NULL, so rows that leave
        // them out still insert. The key stays printId plus printerSn, so copied rows, which were
        // already unique under that key, cannot collide.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `_new_print_work_list` (" +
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
                        "`retryCount` INTEGER NOT NULL DEFAULT 0, " +
                        "`nextRetryTime` INTEGER NOT NULL DEFAULT 0, " +
                        "`printJobStatus` TEXT NOT NULL DEFAULT 'Pending', " +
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
                        "`isInternalMessage` INTEGER, " +
                        "PRIMARY KEY(`printId`, `printerSn`))"
        );


        // The INSERT and SELECT lists pair columns by position, so they must stay in the same
        // order. The three new columns are left out, so each copied row gets retryCount 0,
        // nextRetryTime 0 and printJobStatus 'Pending'. The SELECT names isInternalMessage, so the
        // source table must already have that column from the 23 to 24 step.
        database.execSQL(
                "INSERT INTO `_new_print_work_list` (" +
                        "`orderType`,`operator_id`,`bar_tab_id`,`trigger_source`,`device_type`,`table_id`,`tableNumber`,`checkout_id`,`addWorkTimestamp`,`printId`,`sub_type`,`extend_id`,`retry_count`,`bizId`,`mealNumber`,`id`,`shopId`,`parent_order_id`,`event`,`order_type`,`models`,`receiptType`,`order_id_type`,`biz_type`,`printerName`,`print_condition`,`food_back_id`,`service_type`,`printWorkFailRetry`,`new_order_table_id`,`orderInfo`,`is_label_print`,`printerSn`,`printWorkStatus`,`isInternalMessage`,`order_id`,`addPrintWorkTimestamp`,`addWorkTime`,`taskId`" +
                        ") " +
                        "SELECT `orderType`,`operator_id`,`bar_tab_id`,`trigger_source`,`device_type`,`table_id`,`tableNumber`,`checkout_id`,`addWorkTimestamp`,`printId`,`sub_type`,`extend_id`,`retry_count`,`bizId`,`mealNumber`,`id`,`shopId`,`parent_order_id`,`event`,`order_type`,`models`,`receiptType`,`order_id_type`,`biz_type`,`printerName`,`print_condition`,`food_back_id`,`service_type`,`printWorkFailRetry`,`new_order_table_id`,`orderInfo`,`is_label_print`,`printerSn`,`printWorkStatus`,`isInternalMessage`,`order_id`,`addPrintWorkTimestamp`,`addWorkTime`,`taskId` " +
                        "FROM `print_work_list`"
        );


        // Frees the name print_work_list for the rename below.
        database.execSQL("DROP TABLE `print_work_list`");

        // From here on the rebuilt table answers to print_work_list.
        database.execSQL("ALTER TABLE `_new_print_work_list` RENAME TO `print_work_list`");

        // The index is created after the rename so it attaches to the final table name. IF NOT
        // EXISTS makes a repeat run skip it.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_print_work_list_nextRetryTime` ON `print_work_list` (`nextRetryTime`)");
    }

}
