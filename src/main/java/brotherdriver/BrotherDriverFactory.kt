package brotherdriver

import android.content.Context

/** Opens a Brother printer driver (app.device.BrotherDriverFactory), as the label printer calls it. */
object BrotherDriverFactory {
    fun createDriver(context: Context, connectType: Int, connectInfo: String) =
        app.device.BrotherDriverFactory.openPrinterChannel(context, connectType, connectInfo)
}
