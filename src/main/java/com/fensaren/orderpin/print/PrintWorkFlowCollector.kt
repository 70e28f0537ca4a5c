/*
 * For each collected PrintWorkListEntity, launches work on the IO dispatcher that prints the
 * entity's customData when it is marked as a label print. Any other entity goes to retryPrint.
 */
package com.fensaren.orderpin.print

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PrintWorkFlowCollector(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel
) : FlowCollector<PrintWorkListEntity> {

    override suspend fun emit(value: PrintWorkListEntity) {
        scope.launch(Dispatchers.IO) {
            val data = value
            // is_label_print must be exactly true. A value of false or null, or a missing
            // customData, sends the entity to retryPrint instead.
            if (data.customData != null && data.customData!!.is_label_print == true) {
                model.printCustomData(data.customData!!)
            } else {
                model.retryPrint(data)
            }
        }
    }
}
