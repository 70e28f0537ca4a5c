/*
 * Turns the "app_upgrade" remote config entry into an AppUpgradeInfo and, when it names a newer
 * version code, shows a modal dialog that drives AppUpgradeManager through download and install.
 * The manager publishes its work as two flows, download progress and install status, which the
 * dialog collects to choose its status line, the main button's label and whether that button is
 * enabled. The main button starts the download until one completes, then hands the file to the
 * installer through the hosting activity.
 */
package upgrade

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.config.AppConfigStore
import app.update.AppUpgradeManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_login.R
import com.fensaren.project_common.upgrade.model.DownloadProgress
import com.fensaren.project_common.upgrade.model.InstallStatus
import com.google.gson.annotations.SerializedName
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/** A newer version of the app, as the remote configuration offers it (entry "app_upgrade"). */
data class AppUpgradeInfo(
    @SerializedName("version_code")
    val versionCode: Long = 0,
    @SerializedName("version_name")
    val versionName: String = "",
    @SerializedName("download_url")
    val downloadUrl: String = "",
    val md5: String? = null,
    val size: Long? = null,
    val description: String = "",
)

/** The offered version when it is newer than the installed one, else null. */
fun availableUpgrade(): AppUpgradeInfo? {
    /**
     * No "app_upgrade" entry in the loaded configs means no offer.
     */
    val entry = AppConfigStore.getConfigs()["app_upgrade"] ?: return null
    /**
     * The entry is turned into JSON and parsed back as AppUpgradeInfo; a failure in either step
     * gives null instead of an exception.
     */
    val info = try {
        GsonUtils.fromJson(GsonUtils.toJson(entry), AppUpgradeInfo::class.java)
    } catch (e: Exception) {
        null
    } ?: return null
    /**
     * Offered only with a download URL and a strictly newer version code: with 120 installed, an
     * offered 121 is shown and an offered 120 gives null.
     */
    return info.takeIf { it.downloadUrl.isNotEmpty() && it.versionCode > AppUtils.getAppVersionCode() }
}

/**
 * Offers the newer version of the app: downloads the APK (AppUpgradeManager checks its MD5), then
 * hands it to the system installer. "Later" hides the dialog until the screen is created again.
 */
@Composable
fun appVersionUpgradeDialog() {
    // Evaluated once while this dialog stays in composition, so a later config change neither adds
    // nor removes the offer until it is composed anew.
    val info = remember { availableUpgrade() } ?: return
    // rememberSaveable restores the Later choice whenever saved state is restored, such as after a
    // rotation.
    val dismissed = rememberSaveable { mutableStateOf(false) }
    if (dismissed.value) return

    val context = LocalContext.current
    val manager = remember { AppUpgradeManager.getInstance(context) }
    // When Later removes the dialog, this remembered scope leaves composition and is cancelled,
    // along with anything startDownload or installApk launched in it.
    val scope = rememberCoroutineScope()
    val progress by manager.downloadProgress.collectAsState()
    val installStatus by manager.installStatus.collectAsState()

    // Back and outside taps are disabled and onDismissRequest does nothing, so Later is the only
    // way to close it; the platform width is off so the 420 dp width applies.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .width(420.dp)
                .clip(AppShapes.medium)
                .background(Color.White)
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.upgrade_new_version, info.versionName),
                textAlign = TextAlign.Center,
                style = AppTypography.title.copy(color = AppColors2.textPrimary)
            )
            if (info.description.isNotEmpty()) {
                Text(
                    text = info.description,
                    style = AppTypography.body.copy(color = AppColors2.textSecondary)
                )
            }
            // The download's state, then the installer's, whichever has something to say.
            val status = when (val p = progress) {
                is DownloadProgress.Preparing -> stringResource(R.string.notification_preparing)
                is DownloadProgress.Downloading -> stringResource(R.string.upgrade_downloading, p.progress)
                is DownloadProgress.Failed -> p.error
                is DownloadProgress.UnrecoverableError -> p.error
                else -> when (val s = installStatus) {
                    is InstallStatus.Failed -> s.message
                    is InstallStatus.ApkNotFound -> s.message
                    is InstallStatus.UnrecoverableError -> s.message
                    else -> ""
                }
            }
            // Empty when neither flow is in one of the states listed above, and then the line is
            // left out.
            if (status.isNotEmpty()) {
                Text(text = status, style = AppTypography.body.copy(color = AppColors2.textSecondary))
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlineButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.upgrade_later),
                    onClick = { dismissed.value = true }
                )
                // Preparing and Downloading disable the main button so a second download can't
                // start; Failed leaves it enabled, so a click retries with the same URL, MD5 and
                // size, while UnrecoverableError keeps it disabled.
                val downloading = progress is DownloadProgress.Preparing || progress is DownloadProgress.Downloading
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(
                        if (progress is DownloadProgress.Completed) R.string.upgrade_install else R.string.upgrade_now
                    ),
                    enabled = !downloading && progress !is DownloadProgress.UnrecoverableError,
                    onClick = {
                        if (progress is DownloadProgress.Completed) {
                            // The installer needs an activity; if none can be found from this
                            // context the click does nothing.
                            ActivityUtils.getActivityByContext(context)?.let { manager.installApk(it, scope) }
                        } else {
                            manager.startDownload(info.downloadUrl, info.md5, info.size, scope)
                        }
                    }
                )
            }
        }
    }
}
