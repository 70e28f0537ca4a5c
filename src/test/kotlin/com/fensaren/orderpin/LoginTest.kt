package com.fensaren.orderpin

import android.app.Activity
import android.content.Intent
import backend.LoginEndpoints
import backend.ShopRecord
import backend.UserRecord
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Stands for the main screen while MainActivity is still left out of the build. */
class MainScreenProbe : Activity()

/**
 * J07: on the login page (/module_login/login_page) the stand-in's cashier logs in with account
 * and password, and the app goes on to the main screen (/app/main).
 */
@RunWith(AppStartRunner::class)
class LoginTest {

    companion object {
        const val ACCOUNT = "cashier@corner.test"
        const val PASSWORD = "corner-2024"

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            val server = AppStart.backend
            LoginEndpoints.addShop(server, ShopRecord("3001", "Corner Cafe", "2001"))
            LoginEndpoints.addUser(
                server,
                UserRecord("4001", ACCOUNT, PASSWORD, "3001", "Kim", "shop_owner", mutableListOf("cash_checkout")),
            )
        }
    }

    /** The activity /app/main resolves to (the probe's route is added while MainActivity is out). */
    private fun mainScreen(): String = runCatching {
        ARouter.getInstance().build("/app/main").also { LogisticsCenter.completion(it) }.destination.name
    }.getOrElse {
        LogisticsCenter.addRouteGroupDynamic("app", IRouteGroup { atlas ->
            atlas["/app/main"] = RouteMeta.build(RouteType.ACTIVITY, MainScreenProbe::class.java, "/app/main", "app", null, -1, Int.MIN_VALUE)
        })
        MainScreenProbe::class.java.name
    }

    @Test
    fun accountLoginGoesOnToTheMainScreen() {
        AppStart.rebind()
        val main = mainScreen()
        val login = AppStart.start(Intent().setClassName(AppStart.app, "com.fensaren.module_login.ui.LoginActivity"))
        AppStart.waitUntil(1) { false }
        AppStart.type(login, ACCOUNT, PASSWORD)
        AppStart.click(login, "login")
        var next: Intent? = null
        assertTrue(
            "nothing started after the login; the screen shows ${AppStart.screenText(login)}",
            AppStart.waitUntil { AppStart.nextStarted()?.also { next = it } != null },
        )
        assertEquals(main, next!!.component?.className)
    }
}
