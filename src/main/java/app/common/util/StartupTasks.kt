package app.common.util

import app.config.AppConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val startupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Loads the settings kept on this device that the signed-in screens read (the push notification
 * switch). Starts the work and returns.
 */
object StartupLoader {
    fun load() {
        startupScope.launch {
            PushNotificationUtils.initPushNotificationOpenStatus()
        }
    }
}

/**
 * Fetches the remote config again once a shop is signed in (expiry reminders, update offer...).
 * Starts the work and returns.
 */
object StartupSyncer {
    fun sync() {
        AppConfigStore.fetch()
    }
}
