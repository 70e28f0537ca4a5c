/*
 * Two tests drive the Display setting page under Hardware: each opens its add flow, takes the
 * CDSSettingDetailActivity intent the app starts, and starts that activity by hand. The first adds
 * a Robolectric shadow display, selects it in the detail view model and clicks the largest
 * text-size choice through Compose semantics. It then saves and checks the local CDS list, the
 * shop's setting kept at the backend and the main page's list. The second registers the TestImages
 * provider, returns a picked content URI as the picker's result while recording uncaught
 * exceptions, and checks that no image was added.
 */
package com.fensaren.orderpin.main.cds

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager

/** The customer display page (workbench -> Hardware) adds a second display with the shop's display setting. */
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

    /** A FileProvider-like source of pictures: its rows name the file (no _ID column) and it serves a small file. */
    class TestImages : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns one row holding only DISPLAY_NAME, whatever the uri or projection,
         * so a reader looking for an _ID column finds none.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("shop.jpg")) }
        /**
         * Each open rewrites shop.jpg in the cache dir with four bytes and hands it out read-only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(java.io.File(context!!.cacheDir, "shop.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) },
                ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes change nothing: insert gives no uri, and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun addingADisplaySavesItHereAndItsSettingInTheShop() {
        AppStart.rebind()
        val main = AppStart.signIn() as FragmentActivity
        // addDisplay takes resource qualifiers, here a 1024 by 600 dp display; its id is what the
        // page must list and save.
        val displayId = ShadowDisplayManager.addDisplay("w1024dp-h600dp")
        openHardwarePage(main, "Display setting")
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains("+ Add") })
        AppStart.click(main, "cds_add")
        // Drains started intents up to the detail activity's, which is then started by hand; !!
        // fails the test if it was never started.
        val intent = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == CDSSettingDetailActivity::class.java.name }
        val detail = AppStart.start(intent!!) as CDSSettingDetailActivity
        // the device picker (a drop-down) sets what its item's click sets
        val display = (main.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(displayId)
        // The added display must be the only one listed, which is why index 0 selects it.
        assertEquals(listOf(displayId), detail.viewModel.displays.map { it.displayId })
        detail.viewModel.selectedIndex = 0
        detail.viewModel.deviceName = display.name
        // the text-size choices show "A" in three sizes: small, default, large
        val large = AppStart.roots(detail).flatMap { AppStart.nodes(it) }
            .filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "A" } == true }[2]
        // The text node need not carry the click itself, so this walks up its parents to the first
        // with OnClick and invokes that action directly.
        generateSequence(large) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        AppStart.clickText(detail, "Save")
        // Save is taken as done once the page is finishing.
        assertTrue("not saved; the page shows ${AppStart.screenText(detail)}", AppStart.waitUntil { detail.isFinishing })
        val saved = CDSManager.getCdsList().single()
        // The saved entry must keep both the display's id and the chosen size.
        assertEquals(displayId to "large", saved.displayId to saved.cartTextDisplaySize)
        // The backend keeps the shop's setting as JSON under the shop id, with the size in
        // display_setting.text_size.
        val setting = PeripheralEndpoints.state(AppStart.backend).cdsSettings[AppStart.shop.shopId]!!.getAsJsonObject("display_setting")
        assertEquals("large", setting.get("text_size").asString)
        // The main page's list then shows the new display by its name.
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains(display.name) })
    }

    /** A picture picked from a provider without an _ID column is not uploaded, and the app goes on (it used to crash). */
    @Test
    fun aPictureWithoutAMediaIdIsSkippedWithoutACrash() {
        AppStart.rebind()
        Robolectric.setupContentProvider(TestImages::class.java, "test.images")
        val main = AppStart.signIn() as FragmentActivity
        openHardwarePage(main, "Display setting")
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains("+ Add") })
        AppStart.click(main, "cds_add")
        val intent = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == CDSSettingDetailActivity::class.java.name }
        val detail = AppStart.start(intent!!) as CDSSettingDetailActivity
        // an exception no one catches on a background thread ends the app on a device; here it is kept
        val crashes = mutableListOf<Throwable>()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Each throwable is recorded, then passed on to the app's handler if there was one.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> crashes += e; appHandler?.uncaughtException(t, e) }
        try {
            AppStart.click(detail, "cds_image_add")
            // Adding an image asks for a result: the next intent started for a result must be a
            // GET_CONTENT picker.
            val picker = shadowOf(detail).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker?.intent?.action)
            // Returns a URI of the TestImages provider as the picked picture.
            shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.images/shop.jpg")))
            // imageUri being set shows the result reached the view model.
            assertTrue(AppStart.waitUntil { detail.viewModel.imageUri.value != null })
            // A bounded wait whose result is ignored, giving background work time to throw.
            AppStart.waitUntil(3) { crashes.isNotEmpty() }
        } finally {
            // Restored in finally, so later tests get the app's handler back even when an
            // assertion above fails.
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
        // The first recorded crash fails the test with that throwable as its cause.
        crashes.firstOrNull()?.let { throw AssertionError("picking the picture crashed the app", it) }
        assertFalse(detail.isFinishing)
        // No image is kept, and the page still offers its "+" tile.
        assertTrue(detail.viewModel.images.isEmpty())
        assertTrue(AppStart.screenText(detail).contains("+"))
    }
}
