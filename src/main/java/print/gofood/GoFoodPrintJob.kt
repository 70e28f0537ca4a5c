package print.gofood

import com.fensaren.data.delivery.common.constant.Platform
import print.job.PrintJob
import print.session.PrintSessionState

/**
 * The GoFood printing session of a shop. GoFood orders reach the POS as print tasks over the
 * shop's websocket; the session only marks the platform as the one printing.
 */
class GoFoodPrintJob(shopId: String?) : PrintJob(shopId) {

    override val platform: String = Platform.gofood.name

    override suspend fun run() {
        PrintSessionState.lastPlatform = platform
    }
}
