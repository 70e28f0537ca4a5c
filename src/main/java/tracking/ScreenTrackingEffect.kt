package tracking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.log.LogUtils

/** Logs that the shift detail screen was shown. */
@Composable
fun ScreenTrackingEffect() {
    LaunchedEffect(Unit) {
        LogUtils.writeLog("screen", mapOf("screen" to "shift_detail", "time" to System.currentTimeMillis()))
    }
}
