/*
 * Confines the channel and the connect logic to one single-thread executor. Connection checks,
 * disconnects and queue drains all run there in submission order, so a connect never overlaps a
 * write. addTask can be called from any thread: it rejects a job whose task id is already queued
 * or recently completed, enqueues the rest and schedules a drain. Every status change goes through
 * updateStatus, so PrinterStatusManager always mirrors the status field.
 */
package printer.tag

import channel.TspChannel
import channel.TspChannelFactory
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.exception.PrinterException
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import printer.port.PrinterPort

/**
 * A LAN receipt printer: ESC/POS bytes written over TCP (printer.port.EthernetPort, the printer's
 * sn is its IP). Jobs run one after another on the printer's own thread; each is written
 * synchronously, so a failed write is known at once. A finished job is reported to
 * PrinterStatusManager as complete, a job that could not be written as incomplete; a task id
 * finished in the last two minutes is not printed again.
 */
class LanReceiptPrinter(private val printer: PrinterInfoModel) : PrinterDevice {

    private val statusManager = PrinterStatusManager.getInstance()

    /**
     * Volatile because getStatus reads it from callers' threads while the executor thread writes
     * it.
     */
    @Volatile
    private var status: PrinterStatus = PrinterStatus.disconnected

    private var channel: TspChannel? = null

    /**
     * One thread allows only one connect or job at a time. It is a daemon, so it never keeps the
     * process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "lan-printer-${printer.sn}").apply { isDaemon = true }
    }

    private val queue = LinkedBlockingDeque<PrintDataModel>()

    // task id -> time it was printed
    private val completedTasks = ConcurrentHashMap<String, Long>()

    /**
     * Non-null only while ensureConnected waits. The connect callback uses it to tell the connect
     * result apart from events that arrive later.
     */
    @Volatile
    private var connectLatch: CountDownLatch? = null

    /**
     * -1 means no result yet; only 0 counts as connected.
     */
    @Volatile
    private var connectCode = -1

    /**
     * Set by the callback when code 3 or 4 arrives after connecting. drain clears it before each
     * write and reads it afterwards.
     */
    @Volatile
    private var writeFailed = false

    override fun getStatus(): PrinterStatus = status

    private fun updateStatus(newStatus: PrinterStatus) {
        status = newStatus
        statusManager.updateConnectStatus(printer, newStatus)
    }

    /**
     * Queued on the executor, so the check waits behind jobs already submitted, and both callbacks
     * run on the printer's thread.
     */
    override fun checkPrintConnectStatus(onFail: (Exception) -> Unit, onSuccess: () -> Unit) {
        executor.execute {
            if (ensureConnected()) {
                onSuccess()
            } else {
                onFail(PrinterException("LAN printer ${printer.sn} connect fail"))
            }
        }
    }

    /** Runs on the printer's thread. */
    private fun ensureConnected(): Boolean {
        val current = channel
        if (status == PrinterStatus.connected && current != null && current.isConnected) return true
        updateStatus(PrinterStatus.connecting)
        try {
            current?.close()
        } catch (_: Exception) {
        }
        channel = null
        TspChannelFactory.init(Utils.getApp())
        val newChannel = TspChannelFactory.getChannel(TspChannelFactory.DEVICE_TYPE_ETHERNET)
        val latch = CountDownLatch(1)
        connectLatch = latch
        connectCode = -1
        // The first callback while the latch is open delivers the connect result. Later callbacks
        // with code 3 or 4 mark the current write as failed and the printer as disconnected.
        newChannel.connect(printer.sn) { code, _, message ->
            val waiting = connectLatch
            if (waiting != null && waiting.count > 0) {
                connectCode = code
                waiting.countDown()
            } else if (code == 3 || code == 4) {
                LogUtils.e("lan printer ${printer.sn} ---- $message")
                writeFailed = true
                updateStatus(PrinterStatus.disconnected)
            }
        }
        // The timeout result is ignored. With no callback within ten seconds, connectCode stays
        // -1, so the attempt is treated as failed: the channel is closed and the method returns
        // false.
        latch.await(10, TimeUnit.SECONDS)
        connectLatch = null
        return if (connectCode == 0) {
            // Written synchronously from here on, so each job knows whether it reached the printer.
            (newChannel as? PrinterPort)?.syncMode = true
            channel = newChannel
            updateStatus(PrinterStatus.connected)
            true
        } else {
            try {
                newChannel.close()
            } catch (_: Exception) {
            }
            updateStatus(PrinterStatus.disconnected)
            false
        }
    }

    override fun disconnect() {
        executor.execute {
            try {
                channel?.close()
            } catch (_: Exception) {
            }
            channel = null
            updateStatus(PrinterStatus.disconnected)
        }
    }

    override fun addTask(data: PrintDataModel) {
        val taskId = data.printerTaskId
        if (!taskId.isNullOrEmpty()) {
            if (completedTasks.containsKey(taskId) || queue.any { it.printerTaskId == taskId }) {
                LogUtils.e("lan printer ${printer.sn} ---- task $taskId already queued or printed, skipped")
                return
            }
        }
        queue.add(data)
        executor.execute { drain() }
    }

    override fun hasPendingTasks(): Boolean = queue.isNotEmpty()

    /** Runs on the printer's thread. */
    private fun drain() {
        val now = System.currentTimeMillis()
        // Forgets task ids printed more than two minutes ago. An id printed at time t is accepted
        // again by addTask once a drain after t + 120 s has pruned it.
        completedTasks.entries.removeIf { now - it.value > 2 * 60 * 1000L }
        while (true) {
            // peek keeps the job in the queue while it prints, so addTask still rejects its
            // duplicates and hasPendingTasks stays true.
            val task = queue.peek() ?: return
            val connected = ensureConnected()
            writeFailed = false
            if (connected) {
                task.content?.let { channel?.sendData(it) }
            }
            // The job leaves the queue whether or not it printed; a failed job is reported, not
            // retried.
            queue.poll()
            val taskId = task.printerTaskId
            if (!connected || writeFailed) {
                statusManager.addPrintAbnormalTask(printer.sn, taskId)
                statusManager.printIncomplete(taskId)
            } else {
                // Only non-empty task ids are remembered for the duplicate check.
                if (!taskId.isNullOrEmpty()) completedTasks[taskId] = System.currentTimeMillis()
                statusManager.printComplete(taskId, printer.sn)
            }
        }
    }
}
