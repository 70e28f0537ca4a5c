/*
 * Keeps one driver per printer key (a USB serial, a Bluetooth address or a brand name) in a shared
 * concurrent map, and uses it to connect to, check, write to and release printers of several
 * kinds. The public connect calls hand the work to a three-thread pool. There, a stored driver is
 * reused or a new one is created, the status manager is set to connecting, and driver callbacks
 * then set it to connected or disconnected, with the driver dropped on failure. write runs through
 * connectDevice, which reconnects USB or bonded Bluetooth printers when needed, then sends the
 * bytes and reports each task done after a second. A background loop forgets old sent-task
 * records, and Star printers are checked through their own session instead of the map.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ThreadUtils
import com.fensaren.data.printer.print.bluetooth.connection.BluetoothConnection
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import star.StarPrinterSession
import kotlinx.coroutines.*
import app.util.AddressUtils
import connector.BluetoothConnector
import printer.tag.PrinterConnector
import printer.tag.UsbPermissionHelper
import events.BluetoothPermissionEvents
import driver.PrinterDriver
import driver.UsbPrinterDriver
import driver.BrandPrinterDriver
import java.net.ConnectException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object PrinterService {
    // send time -> device address + task id of tasks already sent, used to skip duplicates
    private val sentTasks = ConcurrentHashMap<Long, String>()

    /**
     * Entries are removed on a connect failure and on disconnect, so the next connect for that key
     * builds a fresh driver.
     */
    private val connections = ConcurrentHashMap<String, PrinterDriver>()
    private val statusManager = PrinterStatusManager.getInstance()
    /**
     * Runs the write jobs, the delayed status reports and the pruning loop; this object never
     * cancels it.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    /**
     * One thread, so each write job resets retryCount and checks the connection one at a time, in
     * launch order; after a reconnect the send runs on the connect pool's thread instead.
     */
    private val ioDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher() // block operations

    /**
     * Always uses a USB driver keyed by serial. The status goes both to the entity's own
     * observable value and to the shared status manager, so both views stay in step.
     */
    private fun connectPrinterEntity(
        printer: PrinterEntity,
        onFail: (() -> Unit)?,
        onSuccess: (() -> Unit)?,
    ) {
        val connection = connections.getOrPut(printer.sn) {
            UsbPrinterDriver(printer.sn)
        }
        try {
            printer.printerStatus.value = PrinterStatus.connecting
            statusManager.printerStatuses[printer.sn] = PrinterStatus.connecting
            // The first lambda is the success path and the second the failure path; removing the
            // driver on failure keeps a dead driver from being reused by getOrPut.
            connection.connect({
                printer.printerStatus.value = PrinterStatus.connected
                statusManager.printerStatuses[printer.sn] = PrinterStatus.connected
                onSuccess?.invoke()
            }, {
                connections.remove(printer.sn)
                printer.printerStatus.value = PrinterStatus.disconnected
                statusManager.printerStatuses[printer.sn] = PrinterStatus.disconnected
                onFail?.invoke()
            })
        } catch (e: ConnectException) {
            e.printStackTrace()
            connections.remove(printer.sn)
            onFail?.invoke()
        }
    }

    /**
     * Returns at once. onSuccess or onFail runs later, from whichever thread the driver calls back
     * on.
     */
    fun connectPrinterAsync(printer: PrinterEntity, onSuccess: (() -> Unit)? = null, onFail: (() -> Unit)? = null) {
        ThreadUtils.getFixedPool(3)
            .execute { connectPrinterEntity(printer, onFail, onSuccess) }
    }

    private fun connectBluetoothDevice(
        device: BluetoothDevice,
        onFail: (() -> Unit)?,
        onSuccess: (() -> Unit)?
    ) {
        // Check first, then putIfAbsent, so two concurrent connects to one address end up sharing
        // one driver; the losing thread drops its own new instance.
        var connection = connections[device.address]
        if (connection == null) {
            connection = BluetoothConnection(device)
            val existing = connections.putIfAbsent(device.address, connection)
            if (existing != null) {
                connection = existing
            }
        }
        try {
            LogUtils.e("${device.address}: start connect")
            statusManager.printerStatuses[device.address] = PrinterStatus.connecting
            // On success the status is set before the caller's callback runs, so code inside
            // onSuccess already sees connected.
            connection.connect({
                statusManager.printerStatuses[device.address] = PrinterStatus.connected
                onSuccess?.let { it() }
                connectSuccess()
                LogUtils.e("${device.address}: connect succeed")
            }, {
                connections.remove(device.address)
                onFail?.let { it() }
                connectFailed()
                statusManager.printerStatuses[device.address] = PrinterStatus.disconnected
                LogUtils.e("${device.address}: connect fail")
            })
        } catch (e: Exception) {
            connections.remove(device.address)
            onFail?.let { it() }
            connectFailed()
            LogUtils.e("${device.address}: connect fail  e${e.message}")
            statusManager.printerStatuses[device.address] = PrinterStatus.disconnected
        }
    }

    /**
     * startConnect is called synchronously and has no callback here, so success is judged
     * afterwards from isConnected; if it returns without throwing and is not connected, neither
     * callback runs.
     */
    private fun connectBrand(brandName: String, onFail: (() -> Unit)?, onSuccess: (() -> Unit)?) {
        var connection = connections[brandName]
        if (connection == null) {
            connection = BrandPrinterDriver(brandName)
            val existing = connections.putIfAbsent(brandName, connection)
            if (existing != null) {
                connection = existing
            }
        }

        try {
            LogUtils.e("$brandName: start connect")
            connection.startConnect()
        } catch (e: ConnectException) {
            connections.remove(brandName)
            onFail?.let { it() }
            connectFailed()
            LogUtils.e("$brandName: connect fail", e)
        }
        if (connection.isConnected) {
            LogUtils.e("$brandName: connect success")
            connectSuccess()
            onSuccess?.let { it() }
        }
    }

    fun connectBluetooth(
        device: BluetoothDevice,
        onFail: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        ThreadUtils.getFixedPool(3)
            .execute { connectBluetoothDevice(device, onFail, onSuccess) }
    }

    /** Connects the printer with this address, brand and connection type name (PrinterConnector). */
    fun connectPrinterDevice(sn: String, brand: String, type: String, onSuccess: () -> Unit) =
        PrinterConnector.connect(
            PrinterInfoModel(sn, runCatching { PrinterConnectType.valueOf(type) }.getOrDefault(PrinterConnectType.lan), brand),
            onSuccess = onSuccess
        )

    /** Connects a brand's printers again (connectBrandAsync). */
    fun closeBrandConnection(brandName: String, onFail: (() -> Unit)? = null) = connectBrandAsync(brandName, onFail)

    /**
     * Connects with no callbacks.
     */
    fun connectPrinterEntity(printer: PrinterEntity) = connectPrinterAsync(printer)

    /** Other names of connectBrandAsync, connectPrinterAsync, disconnect and getBrandConnection. */
    fun connectPrinterByBrand(brandName: String, onFail: (() -> Unit)? = null) = connectBrandAsync(brandName, onFail)

    fun connectUsbPrinter(printer: PrinterEntity, onSuccess: (() -> Unit)? = null) = connectPrinterAsync(printer, onSuccess)

    fun releaseConnection(sn: String) = disconnect(sn)

    fun getPrinterDriver(brandName: String) = getBrandConnection(brandName)

    /** Connects a bonded Bluetooth printer; onConnected runs once it is connected. */
    fun connectBluetoothDevice(device: BluetoothDevice, onConnected: () -> Unit) =
        connectBluetooth(device, onSuccess = onConnected)

    fun connect(printer: PrinterEntity, onSuccess: (() -> Unit)? = null) = connectPrinterAsync(printer, onSuccess)

    fun connectBrandAsync(brandName: String = "", onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        ThreadUtils.getFixedPool(3)
            .execute { connectBrand(brandName, onFail, onSuccess) }
    }

    /**
     * Returns null when nothing is stored under the name, or when the stored driver is not a brand
     * driver, for example when a serial key happens to equal the name.
     */
    fun getBrandConnection(brandName: String): BrandPrinterDriver? {
        val connection = connections.get(brandName)
        return if (connection is BrandPrinterDriver) {
            (connection as BrandPrinterDriver?)
        } else null
    }

    /**
     * Clears the key from both this map and PrinterConnector's map, so the printer is released
     * whichever path connected it; an empty key does nothing.
     */
    fun disconnect(sn: String) {
        if (sn.isEmpty()) {
            return
        }
        val driver = connections.remove(sn)
        driver?.release()
        val printer = PrinterConnector.connectedPrinters[sn]
        printer?.disconnect()
        PrinterConnector.connectedPrinters.remove(sn)
    }

    /**
     * For "star" only the status manager is read. For "universal" and "brother", addresses
     * AddressUtils accepts are asked of PrinterConnector and others go to the status manager. Any
     * other brand looks up the driver stored under the brand name and ignores deviceAddress, so
     * isConnected(addr, "epson") reads connections["epson"].
     */
    fun isConnected(deviceAddress: String?, brand: String): Boolean {
        when (brand) {
            "star" -> {
                return statusManager.printerStatuses[deviceAddress] == PrinterStatus.connected
            }
            "universal", "brother" -> {
                if (deviceAddress.isNullOrEmpty()) {
                    return false
                }
                return if (AddressUtils.isValid(deviceAddress)) {
                    PrinterConnector.isConnected(deviceAddress)
                } else {
                    statusManager.printerStatuses[deviceAddress] == PrinterStatus.connected
                }
            }
            else -> {
                var connection: PrinterDriver? = connections.get(brand)
                return connection?.let {
                    connection.isConnected
                } ?: false
            }
        }
    }

    /**
     * Acts only for "universal" with an address AddressUtils accepts; any other input calls
     * neither callback.
     */
    fun isTestConnectedSuccess(
        address: String? = null,
        brand: String,
        type: String,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        if (brand == "universal" && address != null && AddressUtils.isValid(address)) {
            ServiceScope.scope.launch {
                PrinterConnector.connect(
                    address, type, brand,
                    { onSuccess?.invoke() },
                    { onFail?.invoke() }
                )
            }
        }
    }

    fun sendPrintStatus(
        successTaskId: String?,
        printSn: String
    ) {
        statusManager.printComplete(successTaskId, printSn)
    }

    fun resetPrinterTask(
        failedTaskId: String?
    ) {
        statusManager.printIncomplete(failedTaskId)
    }

    /**
     * Shared by all write jobs: each write resets it to 0 and each failed reconnect adds 1. Counts
     * 1, 2 and 3 retry while 4 stops, so one write gets four attempts at most, and a write started
     * meanwhile resets the count.
     */
    private var retryCount = 0
    private val maxRetryCount = 3

    /**
     * The job first makes sure the device is connected, then picks up the stored driver and sends.
     * With a task id it also records the send and reports completion, and any exception marks the
     * task incomplete.
     */
    fun write(
        buffer: ByteArray,
        deviceAddress: String,
        task_id: String?,
        connectType: String,
        needResponse: Boolean,
    ) {
        // An empty address returns before any job starts, so nothing is sent or reported.
        if (deviceAddress.isEmpty()) {
            return
        }
        scope.launch(ioDispatcher) {
            var connection: PrinterDriver? = null
            retryCount = 0
            connectDevice(connectType, deviceAddress) {
                // The driver is read only after connectDevice signals done; if none is stored
                // under the address, nothing is sent or reported.
                connection = connections.get(deviceAddress)
                connection?.let {
                    try {
                        // Locking sentTasks makes the duplicate check and the recording one atomic
                        // step, so two writes of the same task cannot both pass the check.
                        if (!task_id.isNullOrEmpty()) synchronized(sentTasks) {
                            // a task already sent to this device is only reported again, not printed twice
                            if (!sentTasks.values.contains(deviceAddress + task_id)) {
                                it.setWriteData(buffer)
                                it.setNeedResponse(needResponse)
                                app.log.LogUtils.writeLog(
                                    "print", mapOf(
                                        "func" to "PrinterService.write",
                                        "msg" to "send",
                                        "deviceSn" to deviceAddress,
                                        "printerTaskId" to task_id,
                                        "printData" to buffer.take(10).joinToString(" ") {
                                            String.format("0x%02X", it)
                                        }
                                    )
                                )
                                // The key is the send time in milliseconds (moved to the next free
                                // millisecond if taken) and the value joins
                                // address and task id, so "AA:BB" with task "42" is stored as
                                // "AA:BB42" and the same task id on another device counts as new.
                                var sentAt = System.currentTimeMillis()
                                // If two sends land in the same millisecond, say 1000, the second
                                // is stored under 1001, so no record overwrites another.
                                while (sentTasks.putIfAbsent(sentAt, deviceAddress + task_id) != null) {
                                    sentAt++
                                }
                                // Completion is reported one second later on the IO scope, without
                                // waiting on any reply from the printer.
                                scope.launch {
                                    delay(1000)
                                    sendPrintStatus(
                                        successTaskId = task_id,
                                        printSn = deviceAddress
                                    )
                                }
                            } else {
                                // A duplicate writes nothing but still reports completion, so the
                                // task is acknowledged again without printing twice.
                                scope.launch {
                                    delay(1000)
                                    sendPrintStatus(
                                        successTaskId = task_id,
                                        printSn = deviceAddress
                                    )
                                }
                            }
                        } else {
                            // Without a task id there is no duplicate check and no completion
                            // report; the data is written and flushed right away.
                            app.log.LogUtils.writeLog(
                                "print", mapOf(
                                    "func" to "PrinterService.write",
                                    "msg" to "no taskId",
                                    "deviceSn" to deviceAddress,
                                    "printerTaskId" to task_id,
                                    "printData" to buffer.take(10).joinToString(" ") {
                                        String.format("0x%02X", it)
                                    }
                                )
                            )
                            it.setWriteData(buffer)
                            it.flush()
                        }
                    } catch (e: Exception) {
                        // force = true is passed to this log call, unlike the logs above. The task
                        // is then marked incomplete through the status manager.
                        app.log.LogUtils.writeLog(
                            "print", mapOf(
                                "func" to "PrinterService.write",
                                "msg" to "catch exception",
                                "deviceSn" to deviceAddress,
                                "printerTaskId" to task_id,
                                "printData" to buffer.take(10).joinToString(" ") {
                                    String.format("0x%02X", it)
                                }
                            ),
                            force = true
                        )
                        e.printStackTrace()
                        resetPrinterTask(
                            failedTaskId = task_id
                        )
                    }

                }
            }
        }
    }

    /**
     * Printer types other than lan, usb and bluetooth return before any status change. Otherwise a
     * Star session is opened, the printer's status is read and stored as connected or
     * disconnected, and the session is released.
     */
    fun checkStarPrinterConnect(
        printer: PrinterEntity,
        context: Context
    ) {
        val interfaceType = when (printer.printer_type) {
            "lan" -> InterfaceType.Lan
            "usb" -> InterfaceType.Usb
            "bluetooth" -> InterfaceType.Bluetooth
            else -> return
        }

        val starSettings = StarConnectionSettings(
            interfaceType,
            printer.sn,
        )

        val printerInfo = StarPrinterSession(starSettings,context)
        // Returns before the status is set to connecting, so a missing permission leaves the
        // stored status as it was.
        if ((interfaceType == InterfaceType.Bluetooth || starSettings.a()) && !BluetoothHelper.hasBluetoothPermission()) {
            ToastUtils.showLong("PERMISSION ERROR: You have to allow Nearby devices to use the Bluetooth printer.")
            return
        }
        if (interfaceType == InterfaceType.Usb) {
            // The permission is only requested; the connect below goes ahead without waiting for
            // the answer.
            UsbPermissionHelper.requestPermission(context, vendorId = 1305)
        }
        // A new scope is made on each call, so the launched check is not tied to any caller's
        // lifetime.
        val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        val statusManager = PrinterStatusManager.getInstance()
        // A printer already marked connected is not checked again.
        if (statusManager.printerStatuses[printer.sn] == PrinterStatus.connected) {
            return
        }else{
            statusManager.printerStatuses[printer.sn] = PrinterStatus.connecting
        }
        scope.launch {
            try {
                printerInfo.connect().await()
                val status = printerInfo.checkStatus().await()
                // A session that connects but reports the printer disconnected is stored as
                // disconnected, and the user gets a toast on the main thread.
                val status1 = if (status.isDisconnected()) PrinterStatus.disconnected else PrinterStatus.connected
                statusManager.printerStatuses[printer.sn] = status1
                if (status.isDisconnected()) {
                    launch(Dispatchers.Main) {
                        ToastUtils.showShort("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                    }
                }
            } catch (e: Exception) {
                statusManager.printerStatuses[printer.sn] = PrinterStatus.disconnected
                launch(Dispatchers.Main) {
                    ToastUtils.showShort("Please check the status of the Star printer to determine if it is connected to another device." + e.toString())
                }
            } finally {
                // Runs after a success and after a failure, so the session is always released.
                printerInfo.release().await()
            }
        }
    }

    /**
     * The connection is checked by the "universal" rule. If the device counts as connected, or
     * connectType is null or empty, onDone runs at once. A type other than usb or bluetooth, or an
     * address with no matching bonded device, never calls onDone, so write sends nothing.
     */
    private fun connectDevice(
        connectType: String?,
        deviceAddress: String,
        onDone: () -> Unit,
    ) {
        if (!isConnected(deviceAddress, "universal") && connectType.isNullOrEmpty().not()) {
            if (connectType == "usb") {
                // Disconnecting first empties the map entry, so connectPrinterEntity's getOrPut
                // builds a new USB driver instead of reusing the old one.
                disconnect(deviceAddress)
                val printer = PrinterEntity(
                    sn = deviceAddress,
                )
                connectPrinterAsync(printer, {
                    onDone()
                }, {
                    retryCount++
                    if (retryCount <= maxRetryCount) {
                        connectDevice(connectType, deviceAddress,onDone)
                    }
                })
            } else if (connectType == "bluetooth") {
                disconnect(deviceAddress)
                // Goes through bonded devices only; a null list skips the loop.
                BluetoothHelper.getBondedDevices()?.forEach { device ->
                    if (device.address == deviceAddress) {
                        // Here the failure lambda comes first and the success lambda second.
                        BluetoothConnector.connect(device, {
                            retryCount++
                            if (retryCount <= maxRetryCount) {
                                connectDevice(connectType, deviceAddress,onDone)
                            }
                        }, {
                            onDone()
                        })
                    }
                }
            }
        } else {
            onDone()
        }
    }

    /**
     * Emitted on ServiceScope so callers on the connect pool are not blocked by the emit.
     */
    private fun connectFailed() {
        ServiceScope.scope.launch {
            BluetoothPermissionEvents.events.emit("failed")
        }
    }

    private fun connectSuccess() {
        ServiceScope.scope.launch {
            BluetoothPermissionEvents.events.emit("success")
        }
    }

    init {
        // every 5 minutes, forget sent tasks older than 10 minutes
        scope.launch {
            while (true) {
                if (sentTasks.isNotEmpty()) {
                    val currentTime = System.currentTimeMillis()
                    // Sweeps run every 300000 ms and drop records older than 600000 ms, so a
                    // record lives between 10 and about 15 minutes. After that, the same task on
                    // the same device prints again.
                    sentTasks.filterKeys { (currentTime - it) > 10 * 60 * 1000 }.keys.forEach {
                        sentTasks.remove(it)
                    }
                }
                delay(5 * 60 * 1000)
            }
        }
    }
}
