package app.ui.screen2

import android.app.Presentation
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowSettings

/**
 * With a customer display set up, the order page puts its customer screen on the second display (a Presentation
 * through BaseActivity.initPresentation / HelpHandPresentation): the shop's member login and sign-up beside the order
 * being taken, which follows the cart as the cashier adds dishes.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            AppStart.backend
            OrderingSetup.seed()
        }
    }

    /** The Compose nodes on the customer display (the shown presentations' windows), laid out first. */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    private fun customerDisplay(): List<SemanticsNode> {
        val roots = mutableListOf<RootForTest>()
        fun view(v: View) {
            if (v is RootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        ShadowDialog.getShownDialogs().filter { it is Presentation && it.isShowing }.forEach { p -> p.window?.decorView?.let { view(it) } }
        roots.forEach { it.measureAndLayoutForTest() }
        return roots.flatMap { AppStart.nodes(it) }
    }

    private fun texts() = customerDisplay().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }

    @Test
    fun orderPageShowsTheCustomerScreenOnTheSecondDisplay() {
        AppStart.rebind()
        ShadowSettings.setCanDrawOverlays(true)
        val displayId = ShadowDisplayManager.addDisplay("w1024dp-h600dp")
        CDSManager.saveCds(CDSModel().apply { this.displayId = displayId; deviceName = "Customer"; avaliable = true })
        AppStart.signIn()
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        if (!OrderingSetup.until(page) { page.commonOrderViewModel.dishListState.size == 3 }) fail("menu not loaded")
        // the order's customer screen: the shop's member login and sign-up, and the order
        if (!AppStart.waitUntil { texts().containsAll(listOf(AppStart.shop.name, "Member login", "Sign up for membership")) })
            fail("the customer display shows ${texts()}")
        OrderingSetup.tapDish(page, page.commonOrderViewModel, "Beef Noodles")
        if (!AppStart.waitUntil { texts().any { it.contains("Beef Noodles") } }) fail("the cart is not on the display: ${texts()}")
        val shown = ShadowDialog.getShownDialogs().filterIsInstance<Presentation>().filter { it.isShowing }
        assertEquals(listOf(displayId), shown.map { it.display.displayId }.distinct())
    }
}
