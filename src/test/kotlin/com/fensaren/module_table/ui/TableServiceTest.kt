/*
 * Seeds a shop with table QR codes on, a guest count asked when a table opens, a cloud printer and
 * two Patio tables, one of them marked in use with nothing to pay. Its single test then walks the
 * home table plan. It prints a temporary code for Q1 through the plan's view model, opens Q1 for
 * two guests, and closes Q2 from its abnormal-table prompt. Each step is checked against the
 * backend's table state or its cloud print jobs.
 */
package com.fensaren.module_table.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.PrinterEndpoints
import backend.ShopEndpoints
import backend.TableEndpoints
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_home.new_ui.HomeFragment
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_table.ui.tableList.TableFragment
import com.fensaren.module_table.view_model.TableViewModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** On the home's table plan: a temporary QR code printed, the guests asked when a table opens, a stuck table closed. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TableServiceTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            val server = AppStart.backend
            val shop = AppStart.shop.shopId
            // table QR codes on, and a guest count asked when a table opens
            ShopEndpoints.setSetting(server, ShopEndpoints.OPERATE_SETTING, shop, JsonParser.parseString(
                """{"feature_setting":{"table_setting":{"table_qr_code":true}},"order_setting":{"requires_guest_count":true}}""").asJsonObject)
            // The online cloud printer that the temporary code's print job is looked for on.
            PrinterEndpoints.addCloudPrinter(server, shop, "cp1", "Front cloud printer", true)
            val group = TableEndpoints.addGroup(server, shop, "Patio")
            // Fixed ids, so the test finds the rows as id-Q1 and id-Q2 in the backend state.
            TableEndpoints.addTable(server, shop, group, "Q1", id = "id-Q1")
            TableEndpoints.addTable(server, shop, group, "Q2", id = "id-Q2")
            // left in use without a payable order
            TableEndpoints.state(server).tables.first { it.id == "id-Q2" }.status = "to_pay"
        }
    }

    @Test
    fun temporaryQrCodeGuestCountAndClosingATable() {
        AppStart.rebind()
        val main = AppStart.signIn()
        assertTrue(Screen.shows(main, "Tables"))
        AppStart.clickText(main, "Tables")
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "Q1", "Q2"))
        // The plan lives in TableFragment inside HomeFragment; single() fails if either is missing
        // or doubled.
        val home = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // ViewModelProvider with the fragment as owner returns the TableViewModel that fragment
        // already holds, so calls on it act on the plan shown.
        val plan = ViewModelProvider(home.childFragmentManager.fragments.filterIsInstance<TableFragment>().single())[TableViewModel::class.java]
        val tables = TableEndpoints.state(AppStart.backend).tables

        // the card's menu (a popup window, out of the tests' reach): "generate and print a new temporary code"
        plan.generateAndPrintTemporaryCode("id-Q1")
        val q1 = tables.first { it.id == "id-Q1" }
        val jobs = PrinterEndpoints.state(AppStart.backend).cloudPrintJobs
        // Exactly one code on Q1, and a cloud print job carrying that same code, so the code
        // generated is the one printed.
        assertTrue("no code printed", AppStart.waitUntil { q1.codes.size == 1 && jobs.any { it.get("code")?.asString == q1.codes[0].code } })

        AppStart.clickText(main, "Q1")
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "+"))
        // One tap on + before confirming must yield the 2 guests checked below.
        AppStart.clickText(main, "+")
        AppStart.clickText(main, "Confirm")
        var next: android.content.Intent? = null
        assertTrue("no order page", AppStart.waitUntil { AppStart.nextStarted()?.also { next = it } != null })
        val params = next!!.getSerializableExtra("params") as EmptyPlaceOrderParamsModel
        assertEquals("id-Q1", params.tableId)
        // Fails unless the guest count asked for is passed on to the new order page.
        assertEquals(2, params.peopleDiningNumber)

        AppStart.clickText(main, "Q2")
        // Q2's to_pay status with no order behind it is what brings up the abnormal-table prompt.
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "Table abnormal tips"))
        AppStart.clickText(main, "Confirm")
        // Confirming closes the table, and the backend's status goes back to empty.
        assertTrue("not closed", AppStart.waitUntil { tables.first { it.id == "id-Q2" }.status == "empty" })
    }
}
