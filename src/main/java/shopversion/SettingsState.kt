package shopversion

import androidx.compose.runtime.mutableStateOf

/** The shop's subscription as the home page shows it: its version, status and days to expiry. */
class SettingsState {
    /** Shows the expiry reminder (expired, or within the reminder's days). */
    val expiredFlag = mutableStateOf(false)
    /** The subscription has expired. */
    val expiredState = mutableStateOf(false)
    val shopStatus = mutableStateOf<String?>(null)
    val versionName = mutableStateOf("")
    val expireDays = mutableStateOf(0L)
}
