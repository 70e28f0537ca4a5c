package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * TD Template Print Settings
 * @property numCopies - Number of copies.
 * @property peelLabel - peel label
 */
class TDTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    override var numCopies = 0
    var peelLabel: Boolean = false

    fun copyWithPrinterModel(printerModel: PrinterModel): TDTemplatePrintSettings {
        return TDTemplatePrintSettings(printerModel = printerModel).apply {
            // Qualified this reads the source object. Inside apply, bare names would copy the new
            // instance's defaults of 0 and false, silently.
            numCopies = this@TDTemplatePrintSettings.numCopies
            peelLabel = this@TDTemplatePrintSettings.peelLabel
        }
    }

}
