package com.fensaren.module_login

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.project_common.net.AuthManager
import kotlin.math.abs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The login page's hidden actions: five quick taps on the logo panel offer to clear the local database;
 * the PIN lock screen's "reload config" signs the stored account in again and reloads the shop.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class HiddenLoginActionsTest {

    companion object {
        /**
         * This is set once in startBackend and read by the reload test to sign in.
         */
        lateinit var owner: UserRecord

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            owner = PinKit.pinShop("3401", "Reload Deli", "2401", UserRecord("4401", "owner@reload.test", "reload-pw", "3401", "Rae", "shop_owner",
                AppStart.PERMISSIONS.toMutableList(), pinCode = "8642"))
        }
    }

    @Test
    fun fiveTapsOnTheLogoClearTheDatabase() {
        AppStart.rebind()
        // mkdirs makes the databases folder so openOrCreateDatabase can create the file.
        val db = AppStart.app.getDatabasePath("app_db.db").also { it.parentFile!!.mkdirs() }
        // A table gives the file real content. The later !db.exists() check then proves the clear
        // removed it.
        SQLiteDatabase.openOrCreateDatabase(db, null).use { it.execSQL("CREATE TABLE kept (id INTEGER)") }
        val login = AppStart.start(android.content.Intent().setClassName(AppStart.app, AppStart.LOGIN))
        var panel: SemanticsNode? = null
        assertTrue(AppStart.waitUntil {
            panel = AppStart.roots(login).flatMap { AppStart.nodes(it) }.firstOrNull {
                // The panel is the clickable node about 428 dp wide: dp times density gives
                // pixels. At density 2 that is 856 px, within 2 px.
                SemanticsActions.OnClick in it.config && abs(it.boundsInRoot.width - 428 * login.resources.displayMetrics.density) < 2
            }
            panel != null
        })
        // Calling onClick five times directly, with no waits between, stands in for five quick
        // taps.
        repeat(5) { panel!!.config[SemanticsActions.OnClick].action!!() }
        val warning = login.getString(R.string.delete_database_warning)
        assertTrue(AppStart.waitUntil { warning in AppStart.screenText(login) })
        AppStart.clickText(login, login.getString(R.string.common_confirm))
        // Both must hold: the file is deleted and the warning dialog has closed.
        assertTrue(AppStart.waitUntil { !db.exists() && warning !in AppStart.screenText(login) })
        assertTrue("(toast) cleared" in AppStart.screenText(login))
    }

    @Test
    fun reloadConfigOnTheLockScreenSignsInAgain() {
        AppStart.rebind()
        val main = AppStart.signIn(owner)
        // The first session's token is kept so the reload can be shown to replace it.
        val token = AuthManager.getToken()!!
        // This waits until the workbench opener is in the semantics tree, because AppStart.click
        // on it would fail earlier.
        assertTrue(AppStart.waitUntil { AppStart.roots(main).flatMap { AppStart.nodes(it) }.any { it.config.getOrNull(SemanticsProperties.TestTag) == "main_workbench_open" } })
        AppStart.click(main, "main_workbench_open")
        AppStart.clickText(main, main.getString(R.string.login_with_switch_account))
        assertTrue(AppStart.waitUntil { main.getString(R.string.login_reload_config) in AppStart.screenText(main) })
        AppStart.clickText(main, main.getString(R.string.login_reload_config))
        // A reload counts only once the app holds a token that is neither null nor the old one.
        assertTrue(AppStart.waitUntil { AuthManager.getToken().let { it != null && it != token } })
        // The backend must have ended the old session and know the new one.
        assertFalse(AppStart.backend.state.sessions.containsKey(token))
        assertTrue(AppStart.backend.state.sessions.containsKey(AuthManager.getToken()!!))
    }
}
