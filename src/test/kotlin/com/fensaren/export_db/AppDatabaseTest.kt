/*
 * Checks the Room database in two ways: it uses the app's singleton database for DAO round trips,
 * and it builds old database files by hand for Room to migrate. freshDatabase writes rows of each
 * entity, including nested lists that pass through the converters, and reads them back. For the
 * migration tests, v25Create reads the current CREATE TABLE statements from a probe database, and
 * buildOld cuts them back to the version-18 shape, applies chosen migrations and stamps the file
 * with a version. openWithRoom then opens that file with every registered migration, so Room must
 * upgrade it and accept the result against the entities before any DAO call succeeds.
 */
package com.fensaren.export_db

import androidx.room.Room
import app.database.*
import com.fensaren.export_db.entity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
/**
 * AppDatabase under Robolectric: a new database with every DAO, and the upgrades 21 -> 25 and
 * 24 -> 25 through the migrations, which Room checks against the entities.
 */
class AppDatabaseTest {
    /**
     * A getter, so the Robolectric application is fetched on each use and never held in a field.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Room builds the upgrade path from the file's stored version to the current one using only
     * these steps: a file at 21 goes 21->22->23->24->25 and one at 24 takes only 24->25.
     */
    private val migrations = arrayOf(Migration3To4(), Migration6To7(), Migration11To12(), Migration12To13(), Migration13To14(),
        Migration14To15(), Migration15To16(), Migration16To17(), Migration17To18(), Migration18To19(), Migration21To22(),
        Migration22To23(), Migration23To24(), Migration24To25())

    @Test
    fun freshDatabase() = runBlocking(Dispatchers.IO) {
        // The app's shared instance, not a fresh builder, so this test covers the same database
        // object the app uses.
        val db = AppDatabase.getInstance(ctx)
        // The kitchen setting nests a product scope and a receipt list; reading back "c1" from
        // category_scope_values shows the nested list survives the converter round trip.
        val ks = KitchenSetting("n", true, PrintProductScope(false, listOf("s1"), listOf("c1")), listOf(ReceiptSetting("kitchen_delivery", 2)))
        db.printerDao().insertPrinter(PrinterEntity(sn = "1.2.3.4", name = "P", shop_id = "shop", printer_type = "lan", language = "tspl",
            print_setting = PrinterSetting(null, listOf(ks))))
        val list = db.printerDao().listPrintersByShopAndCommandType("shop", "tspl")
        assertEquals(1, list.size)
        val p = list[0]!!
        assertNotNull(p.id)
        assertEquals("c1", p.print_setting.kitchen_setting_list!![0].print_product_setting.category_scope_values[0])
        // Neither isRetry nor manuallyWidth was passed, so true and 384 are the entity's own
        // defaults read back from the row.
        assertEquals(true, p.isRetry); assertEquals(384, p.manuallyWidth)
        // The row found by id must equal the listed one field for field, nested print_setting
        // included.
        assertEquals(p, db.printerDao().findPrinterById(p.id!!))
        db.printerDao().deletePrinterById(p.id!!)
        assertNull(db.printerDao().findPrinterBySn("shop", "1.2.3.4"))

        val cd = CustomData(order_id = "o1", taskId = "t1", print_condition = "new_order_coming", is_label_print = false)
        // The single row's returned id is the only check that the first insert happened.
        val ids = db.printWorkDao().insertAll(PrintWorkListEntity(null, "shop", "sn", "P", "order", "t1", cd,
            printWorkStatus = 0, print_condition = cd.print_condition, name = "12:00", addWorkTimestamp = 1000L, printJobStatus = "Pending"))
        assertEquals(1, ids.size)
        // Same shop, task and printer sn as the first job: -1 in place of a row id means this
        // duplicate was not stored.
        val again = db.printWorkDao().insertAll(PrintWorkListEntity(null, "shop", "sn", "P", "order", "t1", cd))
        assertEquals(-1L, again[0])
        val found = db.printWorkDao().findPrintWork("shop", "t1", "sn")!!
        // The value passed as name comes back as addWorkTime, and customData comes back with the
        // order id it was stored with.
        assertEquals("o1", found.customData!!.order_id); assertEquals("12:00", found.addWorkTime)
        // Picking the job also bumps its retry count in the database: the count goes from 0 to 1,
        // as the next lookup shows.
        val got = db.printWorkDao().queryAndIncreaseRetryByShop("shop", 10, "sn", 0L, false)!!
        assertEquals(1, got.size)
        val after = db.printWorkDao().findPrintWork("shop", "t1", "sn")!!
        assertEquals(1, after.retryCount)
        // The count of deleted rows: 1 for the task "t1" on printer "sn" in "shop".
        assertEquals(1, db.printWorkDao().deleteByPrintIds(listOf("t1"), "sn", "shop"))

        val dish = DishModelEntity(id = "d1", shop_id = "shop", name = "Tea", sku_list = listOf(SkuModel(id = "k", price_in_cents = 250,
            dual_price_list = listOf(DualPriceModel("card_price", 260), DualPriceModel("cash_price", 250)))),
            modifier_add_ons_list = listOf(ExtraModel(id = "e", type = "needing", values = listOf(ExtraNeedingValue(id = "v", sale_price = 50)))))
        db.dishDao().insertDishes(dish)
        val dishes = db.dishDao().getAllDishes("shop")
        assertEquals(dish, dishes[0])
        // The same SKU gives 260 with true (the card_price entry) and 250 with false (the
        // cash_price entry).
        assertEquals(260L, dishes[0].sku_list!![0].getSalePrice(true)); assertEquals(250L, dishes[0].sku_list!![0].getSalePrice(false))
        // The one add-on has type "needing", so the needing list has it and the option list is
        // empty.
        assertEquals(1, dishes[0].modifierAddOnsNeedingList().size); assertEquals(0, dishes[0].modifierAddOnsOptionList().size)
        db.dishCategoryDao().insertDishCategories(NewDishCategoryEntity("c1", "shop", "Drinks", listOf(dish)))
        assertEquals(1, db.dishCategoryDao().countDishCategories("shop"))
        // The category stores its dishes inline; page size 50 at offset 0 returns it with the same
        // dish inside.
        assertEquals(dish, db.dishCategoryDao().getDishCategoriesPage("shop", 50, 0)[0].dishes_list!![0])

        db.callerIdDao().insertCallerIds(arrayOf(CallerIDEntity(companyId = "co", phone = "123", is_show_dialog = true, lastTimeInMillis = 5)))
        assertEquals(1, db.callerIdDao().getAllDialogCallerIds("co")!!.size)
        db.electronicScaleDao().insertElectronicScale(ElectronicScaleEntity("dev", true))
        assertEquals(true, db.electronicScaleDao().getElectronicScale("dev")!!.enable)
    }

    private fun v25Create(): List<String> {
        // A Room build at the current schema, used only for its generated CREATE TABLE statements.
        val db = Room.databaseBuilder(ctx, AppDatabase::class.java, "probe.db").build()
        // Only app tables are kept: SQLite's internal tables, Room's bookkeeping tables and
        // android_metadata are left out.
        val c = db.openHelper.writableDatabase.query("SELECT sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'room_%' AND name != 'android_metadata'")
        val out = mutableListOf<String>()
        while (c.moveToNext()) out.add(c.getString(0))
        c.close(); db.close()
        return out
    }

    /** Builds a database at [version]: tables as of version 18 (printer without the later columns,
     * no print_work_list), then the given migrations run on it directly. */
    private fun buildOld(name: String, version: Int, steps: List<androidx.room.migration.Migration>,
                         extra: (androidx.sqlite.db.SupportSQLiteDatabase) -> Unit = {}) {
        // The replace must match Room's generated column text exactly; if the printer columns
        // change order or defaults, nothing is removed and the assertion below fails first.
        val v18 = v25Create().filter { !it.contains("`print_work_list`") }.map {
            it.replace(", `isRetry` INTEGER DEFAULT 1, `manuallyWidth` INTEGER DEFAULT 384, `isResolutionManually` INTEGER DEFAULT 0, `isPrintQrCode` INTEGER DEFAULT 0", "")
        }
        assertTrue(v18.any { it.contains("CREATE TABLE `printer`") && !it.contains("isRetry") })
        // A plain SQLite helper, not Room, so no migration or schema check runs while the old file
        // is written.
        val helper = androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory().create(
            androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(ctx).name(name)
                .callback(object : androidx.sqlite.db.SupportSQLiteOpenHelper.Callback(version) {
                    // The file is new, so only onCreate runs: it lays down the v18 tables, applies
                    // the given steps, then runs the caller's inserts, all at the given version.
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                        v18.forEach { db.execSQL(it) }
                        steps.forEach { it.migrate(db) }
                        extra(db)
                    }
                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, o: Int, n: Int) {}
                }).build())
        // Opening for write is what creates the file and runs onCreate; closing it lets Room open
        // the same file afterwards.
        helper.writableDatabase
        helper.close()
    }

    /**
     * Room sees the stored version below the current one, runs the matching migrations, and then
     * checks the tables against the entities, throwing on any mismatch.
     */
    private fun openWithRoom(name: String): AppDatabase =
        Room.databaseBuilder(ctx, AppDatabase::class.java, name).addMigrations(*migrations).build()

    @Test
    fun migrate21To25() = runBlocking(Dispatchers.IO) {
        // Only 18->19 is applied, yet the file is stamped 21, so Room starts from 21->22 on this
        // v19 shape.
        buildOld("m21.db", 21, listOf(Migration18To19()))
        val db = openWithRoom("m21.db")
        // Both queries can only run once the migrated tables have passed Room's check; the tables
        // are empty, so both return zero rows.
        assertEquals(0, db.printerDao().listPrintersByShop("shop").size)
        assertEquals(0, db.printWorkDao().findUnfinishedSince("shop", 10, "sn", 0).size)
        assertEquals(25, db.openHelper.readableDatabase.version)
        db.close()
    }

    @Test
    fun migrate24To25KeepsJobs() = runBlocking(Dispatchers.IO) {
        // The same file shape as a v24 install: the four migrations up to 24, then one job and one
        // printer row in the v24 columns.
        buildOld("m24.db", 24, listOf(Migration18To19(), Migration21To22(), Migration22To23(), Migration23To24())) { db ->
            db.execSQL("INSERT INTO print_work_list (shopId, printerSn, printerName, orderType, printId, printWorkStatus, orderInfo, addWorkTime, addWorkTimestamp, order_id, order_type, sub_type, print_condition, extend_id, taskId, isInternalMessage) VALUES ('shop','sn','P','order','t9',0,'','12:00',5,'o9','in_store','in_store','new_order_coming','','t9',1)")
            // None of isRetry, manuallyWidth or isPrintQrCode is named here, so the values checked
            // below come from the column defaults the migrations add.
            db.execSQL("INSERT INTO printer (sn, name, device_name, shop_id, printer_type, print_setting, create_at, update_at, printer_brand, printer_command_type, printer_mode, print_width, feed_length) VALUES ('s','n','d','shop','usb','{}',1,1,'universal','universal_receipt','text',0,0)")
        }
        val db = openWithRoom("m24.db")
        val jobs = db.printWorkDao().findUnfinishedSince("shop", 10, "sn", 0)
        assertEquals(1, jobs.size)
        assertEquals(0, jobs[0].retryCount); assertEquals("Pending", jobs[0].printJobStatus)
        // The flat order_id and isInternalMessage columns (1) are read back inside customData as
        // "o9" and true.
        assertEquals("o9", jobs[0].customData!!.order_id); assertEquals(true, jobs[0].customData!!.isInternalMessage)
        val p = db.printerDao().listPrintersByShop("shop")[0]!!
        assertEquals(384, p.manuallyWidth); assertEquals(false, p.isPrintQrCode); assertEquals(true, p.isRetry)
        db.close()
    }
}
