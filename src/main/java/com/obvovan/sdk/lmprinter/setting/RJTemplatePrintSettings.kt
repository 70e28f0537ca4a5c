/*
 * Holds template print settings for a read-only printerModel: numCopies, starting at 0, and
 * peelLabel, starting false.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * RJ Template Print Settings
 *  @property  numCopies - Number of copies.
 */
class RJTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    override var numCopies = 0
    var peelLabel: Boolean = false

    /**
     * Builds a new instance for the other model and copies both numCopies and peelLabel into it.
     */
    fun copyWithPrinterModel(printerModel: PrinterModel): RJTemplatePrintSettings {
        return RJTemplatePrintSettings(printerModel = printerModel).apply {
            numCopies = this@RJTemplatePrintSettings.numCopies
            peelLabel = this@RJTemplatePrintSettings.peelLabel
        }
    }

}
