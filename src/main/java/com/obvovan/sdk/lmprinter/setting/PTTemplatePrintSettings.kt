/*
 * Pairs a fixed printerModel with a mutable numCopies for template printing; numCopies begins at 0
 * until a caller sets it.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * PT Template Print Settings
 *  @property  numCopies - Number of copies.
 */
class PTTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    override var numCopies = 0

    /**
     * Switching models means building a fresh object, since printerModel is a val, and copying
     * numCopies from this one.
     */
    fun copyWithPrinterModel(printerModel: PrinterModel): PTTemplatePrintSettings {
        return PTTemplatePrintSettings(printerModel = printerModel).apply {
            numCopies = this@PTTemplatePrintSettings.numCopies
        }
    }

}
