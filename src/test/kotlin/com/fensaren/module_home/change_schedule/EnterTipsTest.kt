package com.fensaren.module_home.change_schedule

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.router.home.RouterHome
import backend.CardTransaction
import backend.ShiftEndpoints
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J44: on the shift detail the cashier enters the missing tip of a card sale (the tips list, the
 * amount typed on the calculator, save) before the settlement; the dialog's calls are made on the
 * screen's own view models.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class EnterTipsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun cashierEntersAMissingTip() {
        AppStart.rebind()
        AppStart.signIn()
        val sale = CardTransaction("j44a", AppStart.shop.shopId, "pax1", "Counter", 2_000L, AppStart.cashier.userId, "Sam", "T44")
        ShiftEndpoints.addTransaction(AppStart.backend, sale)
        RouterHome.openShiftDetail()
        val page = AppStart.start(AppStart.nextStarted()!!) as ComponentActivity
        val models = ViewModelProvider(page)
        val tips = models[ShiftTipsListViewModel::class.java]
        val bill = models[BillViewModel::class.java]
        tips.initEnterTips(0L, System.currentTimeMillis() + 60_000L)
        assertTrue(AppStart.waitUntil { tips.staffTipsList.any { s -> s.enterTipsList.any { it.checkout_record_id == "j44a" } } })
        val staff = tips.staffTipsList.indexOfFirst { s -> s.enterTipsList.any { it.checkout_record_id == "j44a" } }
        tips.showEnterTipsDialog(false, staff, tips.staffTipsList[staff].enterTipsList.indexOfFirst { it.checkout_record_id == "j44a" }, bill)
        assertTrue(AppStart.waitUntil { bill.amountCallback() != null })
        bill.amountCallback()!!.invoke(300L)
        AppStart.waitUntil(1) { false }
        tips.saveEnterTips(models[ShiftViewModel::class.java])
        assertTrue(AppStart.waitUntil { sale.tips != null })
        assertEquals(300L to "cash", sale.tips to sale.tipsMethod)
    }
}
