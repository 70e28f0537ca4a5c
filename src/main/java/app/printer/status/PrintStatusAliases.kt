package app.printer.status

import com.fensaren.export_db.entity.CustomData

/** Whether the job is a label (TSPL) print, as a call. */
fun CustomData.is_label_print(): Boolean? = is_label_print
