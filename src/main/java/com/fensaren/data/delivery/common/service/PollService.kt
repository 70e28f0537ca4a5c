/*
 * Keeps one repeating poll loop per shop and platform pair, each a coroutine stored in a map under
 * a key built from both. Start and stop requests arrive as intents through the companion's helpers
 * and are handled in onStartCommand, which adds or cancels loops and shuts the service down once
 * no loop is left. Destroying the service cancels the shared scope, which ends every loop at once.
 */
package com.fensaren.data.delivery.common.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodNetwork
import com.fensaren.data.delivery.go_food.GoFoodRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Background polling of a delivery platform's orders for a shop, while the platform's account is
 * logged in: GoFood's order list is synced every [POLL_INTERVAL_MS] (each new or changed order is
 * fetched and pushed to the backend). VeltaLia and Shopee poll from their own view models. The
 * main screen starts and stops it as the account's login turns valid/invalid, and stops all on
 * leaving.
 */
class PollService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by key(shopId, platform). It is read and changed both from onStartCommand and when the
     * service is destroyed.
     */
    private val jobs = ConcurrentHashMap<String, Job>()
    private val goFoodRepository by lazy { GoFoodRepository(GoFoodNetwork.createApi()) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val shopId = intent?.getStringExtra(EXTRA_SHOP_ID).orEmpty()
        // A platform name that matches no Platform entry gives null, just like a missing extra.
        val platform = intent?.getStringExtra(EXTRA_PLATFORM)?.let { name ->
            Platform.entries.firstOrNull { it.name == name }
        }
        when (intent?.action) {
            ACTION_START -> if (shopId.isNotEmpty() && platform != null) startPolling(shopId, platform)
            ACTION_STOP -> {
                // A null platform means stop every loop, whichever shop is given.
                if (platform == null) {
                    jobs.values.forEach { it.cancel() }
                    jobs.clear()
                } else {
                    jobs.remove(key(shopId, platform))?.cancel()
                }
            }
        }
        // Stops the service once no loop is left. This also happens after a START with an empty
        // shop id or an unknown platform, or after an intent with no action.
        if (jobs.isEmpty()) {
            stopSelf()
        }
        // If the system kills the process, the service is not restarted, so loops run only after a
        // fresh start call.
        return START_NOT_STICKY
    }

    private fun startPolling(shopId: String, platform: Platform) {
        val key = key(shopId, platform)
        // A second start for a pair that is already polling is ignored, so there are never two
        // loops for one pair.
        if (jobs[key]?.isActive == true) return
        jobs[key] = scope.launch {
            while (isActive) {
                try {
                    poll(shopId, platform)
                } catch (e: Exception) {
                    // a failed round is retried on the next one
                }
                // The delay lies outside the try, so cancelling the job during the wait ends the
                // loop.
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    private suspend fun poll(shopId: String, platform: Platform) {
        when (platform) {
            // Other platforms reach this branch and do nothing on each round, but their loop still
            // runs.
            Platform.gofood -> goFoodRepository.querySyncOrderList(shopId)
            else -> Unit
        }
    }

    override fun onDestroy() {
        // Cancelling the scope cancels every job, because all of them were launched in it.
        scope.cancel()
        jobs.clear()
        super.onDestroy()
    }

    companion object {
        const val POLL_INTERVAL_MS = 30_000L
        private const val ACTION_START = "com.fensaren.poll.START"
        private const val ACTION_STOP = "com.fensaren.poll.STOP"
        private const val EXTRA_SHOP_ID = "shop_id"
        private const val EXTRA_PLATFORM = "platform"

        /**
         * For example, shop "42" on gofood gives the key "42_gofood".
         */
        private fun key(shopId: String, platform: Platform) = "${shopId}_${platform.name}"

        fun start(context: Context, shopId: String, platform: Platform) {
            context.startService(
                Intent(context, PollService::class.java)
                    .setAction(ACTION_START)
                    .putExtra(EXTRA_SHOP_ID, shopId)
                    .putExtra(EXTRA_PLATFORM, platform.name)
            )
        }

        fun stop(context: Context, shopId: String, platform: Platform) {
            context.startService(
                Intent(context, PollService::class.java)
                    .setAction(ACTION_STOP)
                    .putExtra(EXTRA_SHOP_ID, shopId)
                    .putExtra(EXTRA_PLATFORM, platform.name)
            )
        }

        /** Stops every platform's polling. */
        fun stop(context: Context) {
            // This ends the service directly, and onDestroy then cancels all loops without going
            // through onStartCommand.
            context.stopService(Intent(context, PollService::class.java))
        }
    }
}
