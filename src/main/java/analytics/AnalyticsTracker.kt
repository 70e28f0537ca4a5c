package analytics

import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

/**
 * Brings the main screen (route /app/main) to the front. Callers do this before they go on on the
 * main screen: after the splash or a login, and before switching it to the home page and locking
 * it. When the main screen is already running the screens above it are closed; otherwise it
 * starts as the task's only screen, so the splash or login page is not left under it.
 * The member names are the ones the call sites use; all do the same.
 */
object AnalyticsTracker {

    private const val MAIN_PATH = "/app/main"

    fun trackClick(element: String = "") = openMain()

    fun track(source: String = "") = openMain()

    fun clear() = openMain()

    fun reset() = openMain()

    fun flush() = openMain()

    fun onLockScreen() = openMain()

    object ClickTracker {
        fun track() = openMain()
    }

    private fun openMain() {
        ThreadUtils.runOnUiThread {
            val postcard = ARouter.getInstance().build(MAIN_PATH)
            val running = try {
                LogisticsCenter.completion(postcard)
                val main = postcard.destination
                ActivityUtils.getActivityList().any { it.javaClass == main && !it.isFinishing }
            } catch (e: Exception) {
                false
            }
            postcard.withFlags(
                if (running) Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                else Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            ).navigation(ActivityUtils.getTopActivity() ?: Utils.getApp())
        }
    }
}
