package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fensaren.module_common.AppState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 追蹤 App 前景/背景狀態
 * + 追蹤目前前景 Activity 名稱（currentActivityName）
 *
 * 原理：用 Activity 的 started 數量
 * - started == 0 => 背景
 * - started > 0 => 前景
 *
 * 注意：這只代表「App 是否可見」，不等於 Android 系統真正的 Lifecycle.State。
 */
object AppStateTracker {
    /**
     * Null until the first Activity starts, then set to Foreground or Background on each
     * visibility change.
     */
    val appState = MutableStateFlow<AppState?>(null)

    // 追蹤目前前景 Activity 名稱（沒有就 null）
    var currentActivityName: String? = null

    /** This tracker, as callers reach it through an instance. */
    val instance: AppStateTracker
        get() = this

    /** The foreground Activity's class name, "" while none has started. */
    @JvmName("currentActivityNameOrEmpty")
    fun getCurrentActivityName(): String = currentActivityName ?: ""


    /**
     * 目前有多少個 Activity 處於 started 狀態。
     * 透過 startedCount 判斷目前 app 是否在背景執行(started == 0)
     * 當 Activity 進入畫面，可見，那個Activity startedCount++, 當離開畫面，不可見， startedCount--
     */
    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        private var startedCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}

        /**
         * Never cleared on pause or stop, so it keeps naming the last resumed Activity while in
         * background.
         */
        override fun onActivityResumed(activity: Activity) {
            // ✅ 任何 Activity 進入 resumed，就更新「最後前景 Activity」
            currentActivityName = activity::class.java.name
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStarted(activity: Activity) {
            // Post-increment compares the old count, so only the 0 -> 1 step emits Foreground.
            if (startedCount++ == 0) {
                // 0 -> 1：從背景回到前景（App 可見）
                appState.value = AppState.Foreground
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Pre-decrement compares the new count. On rotation the new Activity starts before the
            // old stops, so no Background is emitted.
            if (--startedCount == 0) {
                // 1 -> 0：App 完全離開前景（App 不可見）
                appState.value = AppState.Background
            }
        }
    }

    /**
     * Each call adds a separate callback with its own counter, so register once per Application.
     */
    fun registerActivityTracking(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }
}
