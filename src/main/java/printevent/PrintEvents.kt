package printevent

import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

/**
 * A failed job of a printer was (retry = true) or was not put up for retry.
 */
data class PrintRetryEvent(
    val taskId: String,
    val retry: Boolean,
    val printSn: String,
)

/**
 * The content assembled for a job (printFormat, JSON) is to be stored with the job.
 */
data class PrintSaveDataEvent(
    val taskId: String,
    val printFormat: String,
    val printSn: String,
)

/**
 * A job finished (success) or could not be printed (failed).
 */
data class PrintTaskEvent(
    val status: PrinterStatusManager.Companion.PrintTaskStatus,
    val taskId: String,
    val printSn: String = "",
)
