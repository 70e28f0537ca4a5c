// Stand-in for the Brother label-printer SDK's print settings (renamed
// com.obvovan.sdk.lmprinter.setting; the SDK is a local AAR, not served): the settings the app
// sets, one class per printer series.
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

interface PrintSettings {
    val printerModel: PrinterModel
    var workPath: String?
    var numCopies: Int
}

interface ITemplatePrintSettings {
    val printerModel: PrinterModel
    var numCopies: Int
}

interface PrintImageSettings : PrintSettings {
    enum class Halftone { PatternDither, ErrorDiffusion, Threshold }
    enum class ScaleMode { ActualSize, FitPageAspect, FitPaperAspect, ScaleValue }
    enum class HorizontalAlignment { Left, Center, Right }
    enum class VerticalAlignment { Top, Center, Bottom }
    enum class PrintQuality { Best, Fast }

    var halftone: Halftone
    var scaleMode: ScaleMode
    var hAlignment: HorizontalAlignment
    var vAlignment: VerticalAlignment
    var printQuality: PrintQuality
}

/** Settings shared by every series; the series classes add what their printers know. */
abstract class BaseImagePrintSettings(override val printerModel: PrinterModel) : PrintImageSettings {
    override var workPath: String? = null
    override var numCopies: Int = 1
    override var halftone: PrintImageSettings.Halftone = PrintImageSettings.Halftone.Threshold
    override var scaleMode: PrintImageSettings.ScaleMode = PrintImageSettings.ScaleMode.FitPaperAspect
    override var hAlignment: PrintImageSettings.HorizontalAlignment = PrintImageSettings.HorizontalAlignment.Center
    override var vAlignment: PrintImageSettings.VerticalAlignment = PrintImageSettings.VerticalAlignment.Center
    override var printQuality: PrintImageSettings.PrintQuality = PrintImageSettings.PrintQuality.Best
    var isAutoCut: Boolean = true
    var isCutAtEnd: Boolean = true
}

/**
 * These series classes add nothing to the shared settings, unlike the SDK's, which carry
 * series-specific settings such as the QL label size.
 */
class QLPrintSettings(printerModel: PrinterModel) : BaseImagePrintSettings(printerModel)
class PTPrintSettings(printerModel: PrinterModel) : BaseImagePrintSettings(printerModel)
class TDPrintSettings(printerModel: PrinterModel) : BaseImagePrintSettings(printerModel)
class RJPrintSettings(printerModel: PrinterModel) : BaseImagePrintSettings(printerModel)
class PJPrintSettings(printerModel: PrinterModel) : BaseImagePrintSettings(printerModel)
class MWPrintSettings(printerModel: PrinterModel) : BaseImagePrintSettings(printerModel)
