package app.bluetooth

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * One lock per printer sn, held while a receipt is sent so that two receipts for the same printer
 * don't interleave.
 */
object LockProvider {
    private val locks = ConcurrentHashMap<String, ReentrantLock>()

    fun getLock(sn: String): ReentrantLock = locks.getOrPut(sn) { ReentrantLock() }

    /** Whether the printer is connected, i.e. can take a job now (PrinterService.isConnected). */
    fun isLocked(sn: String, brand: String): Boolean = PrinterService.isConnected(sn, brand)

    /** Sends bytes to a USB or Bluetooth printer (PrinterService.write). */
    fun submit(bytes: ByteArray, sn: String, taskId: String?, printerType: String, isRetry: Boolean) =
        PrinterService.write(bytes, sn, taskId, connectType = printerType, needResponse = isRetry)
}
