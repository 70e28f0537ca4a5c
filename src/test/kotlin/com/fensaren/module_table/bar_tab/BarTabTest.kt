package com.fensaren.module_table.bar_tab

import backend.TableEndpoints
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A bar tab opened with a card pre-authorisation on the shop's backend-driven terminal (stripe: the backend asks the
 * terminal and answers with the authorisation; the stand-in authorises at once).
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class BarTabTest {

    @Test
    fun barTabIsOpenedWithACardPreAuthorisation() {
        AppStart.rebind()
        val page = preAuthOffered("stripe", PaymentTerminalConfigModel(name = "Counter", ip = "127.0.0.1"))
        val vm = page.barTabViewModel
        vm.createTabPreAuthOnSelected(true)
        assertTrue(OrderingSetup.until(page) { vm.paymentSelectDialog.value })
        vm.startPreAuth(page, "Alex", 5000)

        val tabs = TableEndpoints.state(AppStart.backend).barTabs
        assertTrue("no tab", OrderingSetup.until(page) { tabs.any { it.name == "Alex" } })
        val auth = tabs.single { it.name == "Alex" }.preAuths.single()
        assertEquals(5000L, auth.amount)
        assertEquals("authorized", auth.status)
        assertTrue(AppStart.screenText(page).toString(),
            OrderingSetup.until(page) { AppStart.screenText(page).containsAll(listOf("Alex", "Bar tab authorization successful")) })
    }
}

/**
 * A shop whose bar tabs take a pre-authorisation through [method] and this device's [terminal]: the bar tab list opened
 * from the main screen, where a new tab [name] is confirmed and its pre-authorisation offered.
 */
fun preAuthOffered(method: String, terminal: PaymentTerminalConfigModel, name: String = "Alex"): BarTabListActivity {
    TableEndpoints.setBarTabSetting(AppStart.backend, AppStart.shop.shopId, open = true, preAuth = true, method = method)
    val main = AppStart.signIn()
    assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "Bar tab"))
    AppStart.clickText(main, "Bar tab")
    val page = OrderingSetup.started(BarTabListActivity::class.java)
    val vm = page.barTabViewModel
    AppStart.offMain { vm.getShopRepository().savePaymentTerminalConfig(terminal) }
    assertTrue(OrderingSetup.until(page) { vm.barTabSetting.value?.is_open_pre_auth == true }) // the list has loaded the shop's bar tab setting
    vm.confirmCreateTabName(name) // the create-tab dialog's confirm
    assertTrue("no pre-authorisation offered", OrderingSetup.until(page) { vm.preAuthOpen.value })
    return page
}
