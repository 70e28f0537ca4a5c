package com.fensaren.orderpin.print

import com.fensaren.export_db.entity.CustomData

/**
 * Fixes customData at construction so any CustomData callback replays it.
 */
class HandleTagPrintCapturedLambda(
    private val dispatcher: PrintDispatcher,
    private val customData: CustomData,
) {
    // Prints the captured data; the argument is ignored
    operator fun invoke(data: CustomData) {
        dispatcher.printAsyncFor(customData)
    }
}
