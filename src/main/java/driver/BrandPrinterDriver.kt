package driver

/**
 * A brand's built-in printer (e.g. "imin", "tian_yu", "sunmi"), driven through the brand's SDK.
 * No brand SDK is part of this build, so these printers never connect and take no data.
 */
class BrandPrinterDriver(private val brandName: String) : PrinterDriver() {

    override val isConnected: Boolean = false

    override fun connect(onSuccess: () -> Unit, onFail: () -> Unit) {
        onFail()
    }

    override fun setWriteData(data: ByteArray) {
        throw IllegalStateException("$brandName printer is not available")
    }

    override fun release() {}
}
