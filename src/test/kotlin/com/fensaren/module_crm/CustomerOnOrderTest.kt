package com.fensaren.module_crm

import app.customer.state.CustomerFormState
import backend.CrmEndpoints
import backend.OrderEndpoints
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J48: on a new order the cashier adds a customer (the add-customer form), who is put on the order placed. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerOnOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun addedCustomerIsAttachedToTheOrder() {
        AppStart.rebind()
        AppStart.signIn()
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        val vm = page.commonOrderViewModel
        assertTrue("menu not loaded", OrderingSetup.until(page) { vm.dishListState.size == 3 })
        AppStart.clickText(page, "···") // the cart's more menu: it hands the order's customer state to the CRM
        assertTrue("no customer state", OrderingSetup.until(page) { page.crmViewModel.filterState != null })
        val form = CustomerFormState().apply { name.value = "Ana Lima"; idNumber.value = "5550101" }
        page.crmViewModel.saveCustomer(form, true)
        val customers = CrmEndpoints.state(AppStart.backend).customers
        assertTrue("not saved: ${AppStart.screenText(page)}", OrderingSetup.until(page) { customers.values.any { it.name == "Ana Lima" } })
        val ana = customers.values.single { it.name == "Ana Lima" }
        assertEquals("5550101", ana.phone)
        assertTrue("not on the order", OrderingSetup.until(page) { vm.orderPrintQueue.customer.value.user_id == ana.user_id })
        OrderingSetup.tapDish(page, vm, "Beef Noodles")
        AppStart.clickText(page, page.getString(com.fensaren.module_order.R.string.place_send))
        val orders = OrderEndpoints.state(AppStart.backend).orders
        assertTrue("no order", OrderingSetup.until(page) { orders.values.any { CrmEndpoints.state(AppStart.backend).orderCustomers[it.orderId] == ana.user_id } })
    }
}
