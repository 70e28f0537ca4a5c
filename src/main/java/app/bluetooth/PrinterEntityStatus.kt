package app.bluetooth

import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

/** The printer's connection state shown on its row (kept by PrinterStatusManager by sn). */
internal val PrinterEntity.printerStatus
    get() = PrinterStatusManager.entityStatus(sn)
