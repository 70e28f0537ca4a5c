package app.printer.status

import com.fensaren.export_db.entity.CustomData

/** Whether the job is a label (TSPL) print, as a call: a job without the flag is not a label print. */
fun CustomData.is_label_print(): Boolean = is_label_print == true
