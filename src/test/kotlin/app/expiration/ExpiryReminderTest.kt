package app.expiration

import android.app.Activity
import backend.LoginEndpoints
import backend.ShopRecord
import backend.SubscriptionEndpoints
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The shop version's expiry reminders on the main screen, from the backend's shop version and the
 * remote "expiration_reminder" configs the backend serves from the start: a version about to expire warns
 * and can be put aside; an unpaid (expired) one leaves only the logout.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ExpiryReminderTest {

    companion object {
        private const val DAY = 86_400_000L
        lateinit var soon: UserRecord
        lateinit var unpaid: UserRecord

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            val server = AppStart.backend
            LoginEndpoints.addShop(server, ShopRecord("3301", "Soon Cafe", "2301"))
            LoginEndpoints.addShop(server, ShopRecord("3302", "Unpaid Cafe", "2302"))
            val now = System.currentTimeMillis()
            SubscriptionEndpoints.setShopVersion(server, "3301", "pro", "active", now - 27 * DAY, now + 3 * DAY - 60_000L)
            soon = LoginEndpoints.addUser(server, UserRecord("4301", "owner@soon.test", "soon-pw", "3301", "Sue", "shop_owner",
                AppStart.PERMISSIONS.toMutableList()))
            unpaid = LoginEndpoints.addUser(server, UserRecord("4302", "owner@unpaid.test", "unpaid-pw", "3302", "Uma", "shop_owner",
                AppStart.PERMISSIONS.toMutableList()))
        }
    }

    private fun shows(main: Activity, text: (String) -> Boolean) = AppStart.waitUntil { AppStart.screenText(main).any(text) }

    /** The main screen's expiry notice: the version about to expire with its days left; an unpaid one as expired. */
    @Test
    fun theMainScreenWarnsOfTheVersionsExpiry() {
        AppStart.rebind()
        val main = AppStart.signIn(soon)
        assertTrue(AppStart.screenText(main).toString(), shows(main) { "pro" in it && "3" in it && "expire" in it })
        AppStart.rebind()
        val late = AppStart.signIn(unpaid)
        assertTrue(AppStart.screenText(late).toString(), shows(late) { "unpaid" in it && "expired" in it })
    }
}
