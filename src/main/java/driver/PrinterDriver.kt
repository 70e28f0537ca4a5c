package driver

/**
 * A connection to a receipt printer that takes ESC/POS bytes: USB, Bluetooth or a brand's built-in
 * printer. Data set with setWriteData is written at once; flush waits until it has gone out.
 */
abstract class PrinterDriver {

    abstract val isConnected: Boolean

    /** Connects on the calling thread; exactly one of the callbacks runs. */
    abstract fun connect(onSuccess: () -> Unit, onFail: () -> Unit)

    /** Connects without callbacks; isConnected tells the result. */
    open fun startConnect() {
        connect({}, {})
    }

    abstract fun setWriteData(data: ByteArray)

    /** Whether the printer is expected to answer each write (status replies). */
    open fun setNeedResponse(needResponse: Boolean) {}

    open fun flush() {}

    abstract fun release()

    /** The brand printer behind this driver, for brand features (LCD, scanner); null for plain printers. */
    open fun getPrinter(): BrandPrinter? = null
}

/**
 * Extra features of a brand's built-in printer.
 */
interface BrandPrinter {
    fun isSupportLcd(): Boolean
    fun showLcdText(text: String, duration: Long)
    fun isSupportScan(): Boolean
    fun startScan(activity: android.app.Activity, scanType: String?): Boolean
    fun handleScanResult(intent: android.content.Intent): Map<String, Any>
}
