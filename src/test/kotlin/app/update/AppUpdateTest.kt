/*
 * Runs the upgrade flow against the test backend. Class setup publishes the package and an
 * app_upgrade config carrying its MD5 and size. Each test signs in afresh through offered(), which
 * waits for the offer. One test serves the intact package through to the installer intent; the
 * other serves a copy with one byte altered and expects an error and no kept file.
 */
package app.update

import android.content.Intent
import backend.AppDownloads
import backend.LoginEndpoints
import com.fensaren.module_login.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import java.io.File
import java.security.MessageDigest
import java.util.Properties
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The remote configuration offers a newer version; the home page's upgrade dialog downloads the package,
 * checks its MD5 and hands it to the system installer. A package that fails the check is thrown away.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AppUpdateTest {

    companion object {
        private const val NAME = "orderpin-2.0.0.apk"

        /** The package offered: the app's own resource package as the build made it (same package name). */
        val apk: ByteArray by lazy {
            val config = Properties().apply {
                // The properties file is loaded from the test classpath, and its
                // android_resource_apk entry gives the path of the package to read.
                AppUpdateTest::class.java.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { load(it) }
            }
            File(config.getProperty("android_resource_apk")).readBytes()
        }

        lateinit var url: String

        /**
         * %02x on a Byte gives two lowercase hex digits even for negative bytes (-1 becomes ff),
         * in the same format as the md5 sent in the config.
         */
        fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // The returned URL is kept so the tests can look up the downloaded file by it.
            url = AppDownloads.publish(NAME, apk)
            // md5 and size describe the intact apk, so a package altered later still carries this
            // checksum.
            LoginEndpoints.setRemoteConfig(AppStart.backend, "app_upgrade", mapOf(
                "version_code" to 2, "version_name" to "2.0.0", "download_url" to url, "md5" to md5(apk), "size" to apk.size,
            ))
        }

        @JvmStatic
        @AfterClass
        fun dropConfig() {
            // Removed so that later test classes sharing the backend are not offered the upgrade.
            LoginEndpoints.state(AppStart.backend).remoteConfig.remove("app_upgrade")
        }
    }

    private fun offered(): android.app.Activity {
        AppStart.rebind()
        // Clears upgrade state left by an earlier test before the offer is awaited.
        AppUpgradeManager.getInstance(AppStart.app).reset() // a new process's state
        val main = AppStart.signIn()
        assertTrue(AppStart.waitUntil { main.getString(R.string.upgrade_new_version, "2.0.0") in AppStart.screenText(main) })
        return main
    }

    @Test
    fun aCheckedDownloadGoesToTheInstaller() {
        // Publishes the intact package again under the same name, because the other test may have
        // left its altered copy there.
        AppDownloads.publish(NAME, apk)
        val main = offered()
        AppStart.clickText(main, main.getString(R.string.upgrade_now))
        // Waits up to 60 instead of the default, leaving room for the download.
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil(60) { main.getString(R.string.upgrade_install) in AppStart.screenText(main) })
        // Makes the shadowed package manager report that the app may request package installs.
        shadowOf(main.packageManager).setCanRequestPackageInstalls(true)
        AppStart.clickText(main, main.getString(R.string.upgrade_install))
        var install: Intent? = null
        assertTrue(AppStart.screenText(main).toString(),
            AppStart.waitUntil { generateSequence { AppStart.nextStarted() }.firstOrNull { it.action == Intent.ACTION_VIEW }?.also { install = it } != null })
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val downloaded = AppUpgradeManager.getInstance(AppStart.app).getDownloadedFilePath(url)!!
        assertEquals(md5(apk), md5(File(downloaded).readBytes()))
    }

    @Test
    fun aDownloadFailingTheMd5CheckIsThrownAway() {
        // Adds 1 to the middle byte: the size stays the same, so only the MD5 check can catch it.
        AppDownloads.publish(NAME, apk.copyOf().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() })
        val main = offered()
        AppStart.clickText(main, main.getString(R.string.upgrade_now))
        assertTrue(AppStart.waitUntil(60) { main.getString(R.string.upgrade_error_download_exception) in AppStart.screenText(main) })
        assertFalse(main.getString(R.string.upgrade_install) in AppStart.screenText(main))
        // A null path shows the failed download was not kept.
        assertEquals(null, AppUpgradeManager.getInstance(AppStart.app).getDownloadedFilePath(url))
    }
}
