package com.fensaren.orderpin.main.cds

import android.content.Context
import android.hardware.display.DisplayManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import backend.PeripheralEndpoints
import cds.CDSManager
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.hardware.openHardwarePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager

/** J67: the customer display page (workbench -> Hardware) adds a second display with the shop's display setting. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerDisplaySettingTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    @Test
    fun addingADisplaySavesItHereAndItsSettingInTheShop() {
        AppStart.rebind()
        val main = AppStart.signIn() as FragmentActivity
        val displayId = ShadowDisplayManager.addDisplay("w1024dp-h600dp")
        openHardwarePage(main, "Display setting")
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains("+ Add") })
        AppStart.click(main, "cds_add")
        val intent = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == CDSSettingDetailActivity::class.java.name }
        val detail = AppStart.start(intent!!) as CDSSettingDetailActivity
        // the device picker (a drop-down) sets what its item's click sets
        val display = (main.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(displayId)
        assertEquals(listOf(displayId), detail.viewModel.displays.map { it.displayId })
        detail.viewModel.selectedIndex = 0
        detail.viewModel.deviceName = display.name
        // the text-size choices show "A" in three sizes: small, default, large
        val large = AppStart.roots(detail).flatMap { AppStart.nodes(it) }
            .filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "A" } == true }[2]
        generateSequence(large) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        AppStart.clickText(detail, "Save")
        assertTrue("not saved; the page shows ${AppStart.screenText(detail)}", AppStart.waitUntil { detail.isFinishing })
        val saved = CDSManager.getCdsList().single()
        assertEquals(displayId to "large", saved.displayId to saved.cartTextDisplaySize)
        val setting = PeripheralEndpoints.state(AppStart.backend).cdsSettings[AppStart.shop.shopId]!!.getAsJsonObject("display_setting")
        assertEquals("large", setting.get("text_size").asString)
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains(display.name) })
    }
}
