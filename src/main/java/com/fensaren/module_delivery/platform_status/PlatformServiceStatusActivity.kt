/*
 * Shows the platform service status screen for the platform named by the routed "platform" extra,
 * rendering it with Compose inside a Hilt-enabled activity.
 */
package com.fensaren.module_delivery.platform_status

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import app.platformstatus.PlatformServiceStatus

@AndroidEntryPoint
@Route(path = "/module_delivery/platform_service_status")
class PlatformServiceStatusActivity(
    @Autowired(name = "platform")
    @JvmField
    var platform: String = ""
) : Hilt_PlatformServiceStatusActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        setContent {
            // The composable receives the platform value and a close callback that finishes this
            // activity.
            PlatformServiceStatus(platform) {
                finish()
            }
        }
    }
}
