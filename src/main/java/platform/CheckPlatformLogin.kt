package platform

import app.veltalia.beforeUpdateOrder

/** Whether the platform's account must log in again first (then the login is asked for). */
suspend fun checkPlatformLogin(platform: String): Boolean = beforeUpdateOrder(platform)
