/*
 * Forwards each CustomData it is invoked with to the dispatcher's printAsyncFor.
 */
package com.fensaren.orderpin.print

import com.fensaren.export_db.entity.CustomData

class HandleTagPrintLambda(
    private val dispatcher: PrintDispatcher
) {
    operator fun invoke(customData: CustomData) {
        dispatcher.printAsyncFor(customData)
    }
}
