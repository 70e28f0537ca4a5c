package com.fensaren.orderpin.main.cds

import backend.CrmEndpoints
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

/**
 * A customer signs up for membership on the customer display of the new-order page (the sign-up form there, the
 * terms agreed): the member is kept at the backend and put on the order being taken, and the display shows the
 * member's card.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerDisplaySignUpTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            AppStart.backend
            OrderingSetup.seed()
        }
    }

    @Test
    fun signUpOnTheDisplayPutsTheNewMemberOnTheOrder() {
        AppStart.rebind()
        CdsDisplayKit.attach()
        AppStart.signIn()
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        assertTrue("sign-up offered: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Sign up for membership"))
        CdsDisplayKit.tap("Sign up for membership")
        CdsDisplayKit.type("Ann", "Lee", "5550123")
        CdsDisplayKit.tap("Register i agree")
        CdsDisplayKit.tap("Register login in")
        val customers = CrmEndpoints.state(AppStart.backend).customers.values
        assertTrue("not registered: ${CdsDisplayKit.texts()}", AppStart.waitUntil { customers.any { it.phone == "5550123" } })
        assertEquals("Ann Lee", customers.single { it.phone == "5550123" }.name)
        // the new member is the order's customer
        assertTrue(AppStart.waitUntil { page.commonOrderViewModel.orderPrintQueue.customer.value.phone == "5550123" })
        // and the display shows the member's card in place of the sign-up form
        assertTrue("member card: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Ann Lee", "5550123"))
    }
}
