package com.fensaren.module_crm

import app.customer.state.TopUpState
import backend.CrmEndpoints
import backend.CustomerRec
import backend.ShiftEndpoints
import backend.ShiftRec
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.shop.model.PayChannelListModel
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

/** J50: a member's stored value is topped up at the till by a top-up rule (pay 50.00, get 5.00 more). */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TopUpTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun topUpByRuleCreditsTheMember() {
        AppStart.rebind()
        AppStart.signIn()
        val server = AppStart.backend
        val shopId = AppStart.shop.shopId
        val rule = CrmEndpoints.addTopUpRule(server, AppStart.shop.supplierId, 5000, 500)
        val member = CustomerRec("m-topup", shopId, AppStart.shop.supplierId, "Bo Chen", "5550199", null, null, null, null, null, emptyList(), null)
        CrmEndpoints.state(server).customers[member.user_id] = member
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        val state = TopUpState(CustomerModel(user_id = member.user_id, name = member.name)).apply {
            rules.value = TopUpRuleModel(rule.id, null, rule.amount, rule.giftAmount, rule.companyId, rule.country, rule.currency, "enable")
            payChannels.value = PayChannelListModel(name = "Cash", enum = "cash", is_open = true)
        }
        var done = false
        page.crmViewModel.reloadActiveCustomerByTopUp(state) { done = true }
        OrderingSetup.until(page, 5) { false }
        assertEquals("no shift open: nothing credited", 0L, member.wallet)
        ShiftEndpoints.state(server).shifts += ShiftRec("sh-topup", shopId, AppStart.cashier.userId, "Sam", System.currentTimeMillis(), 0)
        page.crmViewModel.reloadActiveCustomerByTopUp(state) { done = true }
        assertTrue("not topped up", OrderingSetup.until(page) { done })
        assertEquals(5500L, member.wallet)
    }
}
