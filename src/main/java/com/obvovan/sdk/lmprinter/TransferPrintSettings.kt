/*
 * Copies the SDK's own print settings onto a PrinterInfo from the ptouch library, converting each
 * value through the convert* helpers. transferSettings works in three phases. It first reads a
 * required printer model and a block of common settings, each of which throws
 * IllegalArgumentException when null. It then copies paper and label sizes, then optional
 * per-model options that are written only when non-null. Several source settings feed the same
 * PrinterInfo field, so statement order decides which value wins when more than one is set.
 * transferTemplateSettings does a much smaller copy for template printing, and both functions
 * change the given PrinterInfo in place.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings
import com.obvovan.sdk.lmprinter.setting.RJTemplatePrintSettings
import com.obvovan.sdk.lmprinter.setting.TDTemplatePrintSettings

internal class TransferPrintSettings {
    /**
     * Everything lives in the companion object, so the class holds no state and is used without
     * instances.
     */
    companion object {

        @Throws(IllegalArgumentException::class)
        private fun raiseException(): Unit {
            throw IllegalArgumentException()
        }

        /**
         * Makes exactly one custom paper source active on printerInfo. A non-empty bin file path
         * is stored as customPaper and the converted size info is cleared to null. Otherwise the
         * size is converted for the given model and customPaper is reset to an empty string.
         */
        private fun setCustomPaperInfo(model: PrinterModel, customPaperSize: CustomPaperSize, printerInfo: PrinterInfo): Unit {
            // A null path and an empty path both count as absent here.
            val paperBinFileExists = customPaperSize.paperBinFilePath?.let { it.length > 0 } ?: false
            if (paperBinFileExists) {
                printerInfo.customPaper = customPaperSize.paperBinFilePath
                printerInfo.setCustomPaperInfo(null)
            }
            else {
                printerInfo.setCustomPaperInfo(convertCustomPaperSize(customPaperSize, model))
                printerInfo.customPaper = ""
            }
        }

        /**
         * Precondition: printerModel and all twelve common settings must be non-null. The
         * IllegalArgumentException is raised at the first null one, after the settings before it
         * have already been written into printerInfo, so a failed call can leave printerInfo
         * partly updated.
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun transferSettings(printSettings: GeneralPrintSettings, printerInfo: PrinterInfo): Unit {
            // Printer model is always nullable
            val printerModel = printSettings.printerModel ?: run {
                raiseException()
                // Needed so the Elvis branch type-checks, because raiseException is declared as
                // returning Unit.
                return
            }
            // This must run before the QL label conversion below, which reads
            // printerInfo.printerModel.name.
            printerInfo.printerModel = convertPrinterModel(printerModel)

            // Transfer printer settings common to all models
            printSettings.printOrientation?.let {
                printerInfo.orientation = convertOrientation(it)
            } ?: run {
                raiseException()
            }
            printSettings.imageRotation?.let {
                printerInfo.rotation = convertRotation(it)
            } ?: run {
                raiseException()
            }
            printSettings.numCopies?.let {
                printerInfo.numberOfCopies = it.toInt()
            } ?: run {
                raiseException()
            }
            printSettings.scaleMode?.let {
                printerInfo.printMode = convertScaleMode(it)
            } ?: run {
                raiseException()
            }
            printSettings.scaleValue?.let {
                printerInfo.scaleValue = it.toFloat()
            } ?: run {
                raiseException()
            }
            printSettings.halftone?.let {
                printerInfo.halftone = convertHalftone(it)
            } ?: run {
                raiseException()
            }
            printSettings.halftoneThreshold?.let {
                printerInfo.thresholdingValue = it.toInt()
            } ?: run {
                raiseException()
            }
            printSettings.hAlignment?.let {
                printerInfo.align = convertHorizontalAlignment(it)
            } ?: run {
                raiseException()
            }
            printSettings.vAlignment?.let {
                printerInfo.valign = convertVerticalAlignment(it)
            } ?: run {
                raiseException()
            }
            printSettings.skipStatusCheck?.let {
                printerInfo.skipStatusCheck = it
            } ?: run {
                raiseException()
            }
            printSettings.trimTrailingBlankData?.let {
                printerInfo.trimTapeAfterData = it
            } ?: run {
                raiseException()
            }

            // compress is read twice: here for rawMode and again further down for mode9.
            printSettings.compress?.let {
                printerInfo.rawMode = convertCompressModeToRawMode(it)
            } ?: run {
                raiseException()
            }

            // Transfer paper setting for supported models
            printSettings.paperSizeMW?.let {
                printerInfo.paperSize = convertPaperSizeMW(it)
            }
            printSettings.paperSizePJ?.let {
                printerInfo.paperSize = convertPaperSizePJ(it)
            }
            printSettings.customPaperSizeRJ?.let {
                setCustomPaperInfo(model = printerModel, customPaperSize = it, printerInfo = printerInfo)
            }
            printSettings.customPaperSizeTD?.let {
                setCustomPaperInfo(model = printerModel, customPaperSize = it, printerInfo = printerInfo)
            }

            printSettings.labelSizePT?.let {
                printerInfo.labelNameIndex = convertLabelSizePT(it)
            }
            // QL wins over PT for labelNameIndex when both are set. Its conversion depends on the
            // model name set earlier.
            printSettings.labelSizeQL?.let {
                printerInfo.labelNameIndex = convertLabelSizeQL(it, printerInfo.printerModel.name)
            }

            // Transfer widely-available printer settings
            printSettings.usingCarbonCopyPaperPJ?.let {
                printerInfo.pjCarbon = it
            }
            printSettings.densityPJ?.let {
                printerInfo.pjDensity = convertDensityPJ(it)
            }
            printSettings.densityRJ?.let {
                printerInfo.rjDensity = convertDensityRJ(it)
            }
            // densityTD is stored in rjDensity as well. Because it runs after densityRJ, it
            // overrides it when both are present.
            printSettings.densityTD?.let {
                printerInfo.rjDensity = convertDensityTD(it)
            }
            printSettings.feedModePJ?.let {
                printerInfo.pjFeedMode = convertFeedModePJ(it)
            }
            printSettings.extraFeedDotsPJ?.let {
                printerInfo.customFeed = it.toInt()
            }
            printSettings.printSpeedPJ?.let {
                printerInfo.pjSpeed = convertPrintSpeedPJ(it)
            }
            printSettings.paperInsertionPositionPJ?.let {
                printerInfo.paperPosition = convertPaperPosition(it)
            }

            // The RJ custom size is truncated to whole numbers. A PJ custom paper size, in dots,
            // runs next and overwrites both fields when present.
            printSettings.customPaperSizeRJ?.let {
                printerInfo.customPaperWidth = it.width.toInt()
                printerInfo.customPaperLength = it.length.toInt()
            }
            printSettings.paperSizePJ?.let {
                it.customPaperSize?.let {
                    printerInfo.customPaperWidth = it.widthDots
                    printerInfo.customPaperLength = it.lengthDots
                }
            }

            printSettings.rollCasePJ?.let {
                printerInfo.rollPrinterCase = convertRollCasePJ(it)
            }
            printSettings.densityRJ?.let {
                printerInfo.rjDensity = convertDensityRJ(it)
            }
            printSettings.densityTD?.let {
                printerInfo.rjDensity = convertDensityTD(it)
            }
            printSettings.rotate180degreesRJ?.let {
                printerInfo.rotate180 = it
            }
            printSettings.peelLabelRJ?.let {
                printerInfo.peelMode = it
            }
            printSettings.peelLabelTD?.let {
                printerInfo.peelMode = it
            }

            // PT, QL and TD auto-cut values overwrite each other in that order, so the last
            // non-null one wins.
            printSettings.autoCutPT?.let {
                printerInfo.isAutoCut = it
            }
            printSettings.autoCutQL?.let {
                printerInfo.isAutoCut = it
            }
            printSettings.autoCutTD?.let {
                printerInfo.isAutoCut = it
            }
            // cutPausePT is OR-ed into isAutoCut, so it can switch auto-cut on but never off. For
            // example, autoCutPT=false with cutPausePT=true gives isAutoCut=true.
            printSettings.cutPausePT?.let {
                printerInfo.isAutoCut = printerInfo.isAutoCut || it
            }
            // Chain printing is the inverse of cutting at the end: chainPrintPT=true sets
            // isCutAtEnd=false. While chainPrintPT is set, the QL and TD cut-at-end values are
            // ignored entirely.
            val chainPrintPT = printSettings.chainPrintPT
            if (chainPrintPT != null) {
                printerInfo.isCutAtEnd = !chainPrintPT
            }
            else {
                printSettings.cutAtEndQL?.let {
                    printerInfo.isCutAtEnd = it
                }
                printSettings.cutAtEndTD?.let {
                    printerInfo.isCutAtEnd = it
                }
            }
            // As with auto-cut, the last non-null page count among PT, QL and TD decides
            // numberOfAutoCutPages.
            printSettings.autoCutForEachPageCountPT?.let {
                printerInfo.numberOfAutoCutPages = it.toInt()
            }
            printSettings.autoCutForEachPageCountQL?.let {
                printerInfo.numberOfAutoCutPages = it.toInt()
            }
            printSettings.autoCutForEachPageCountTD?.let {
                printerInfo.numberOfAutoCutPages = it.toInt()
            }
            printSettings.specialTapePrintPT?.let {
                printerInfo.isSpecialTape = it
            }
            printSettings.halfCutPT?.let {
                printerInfo.isHalfCut = it
            }
            printSettings.compress?.let {
                printerInfo.mode9 = convertCompressModeToMode9(it)
            }
            // Resolution only matters when printQuality is set; a resolution on its own changes
            // nothing. The PT resolution is preferred over the QL one, and with neither, the
            // quality is converted alone.
            printSettings.printQuality?.let { printQuality ->
                val resPT = printSettings.resolutionPT
                val resQL = printSettings.resolutionQL

                if (resPT != null) {
                    printerInfo.printQuality = convertPrintQualityAndResolution(printQuality, resPT)
                }
                else if (resQL != null) {
                    printerInfo.printQuality = convertPrintQualityAndResolution(printQuality, resQL)
                }
                else {
                    printerInfo.printQuality = convertPrintQuality(printQuality)
                }
            }
            printSettings.printDashLinePJ?.let {
                printerInfo.dashLine = it
            }
            printSettings.cutmarkPrintPT?.let {
                printerInfo.isCutMark = it
            }
            // All four models write labelMargin, so the last non-null value in the order PT, RJ,
            // TD, QL is kept.
            printSettings.feedDirectionMarginsPT?.let {
                printerInfo.labelMargin = it.toInt()
            }
            printSettings.feedDirectionMarginsRJ?.let {
                printerInfo.labelMargin = it.toInt()
            }
            printSettings.feedDirectionMarginsTD?.let {
                printerInfo.labelMargin = it.toInt()
            }
            printSettings.feedDirectionMarginsQL?.let {
                printerInfo.labelMargin = it.toInt()
            }

            // The work path is taken from the last non-null entry in the order MW, PJ, PT, QL, RJ,
            // TD.
            printSettings.workPathMW?.let {
                printerInfo.workPath = it
            }
            printSettings.workPathPJ?.let {
                printerInfo.workPath = it
            }
            printSettings.workPathPT?.let {
                printerInfo.workPath = it
            }
            printSettings.workPathQL?.let {
                printerInfo.workPath = it
            }
            printSettings.workPathRJ?.let {
                printerInfo.workPath = it
            }
            printSettings.workPathTD?.let {
                printerInfo.workPath = it
            }

            printSettings.paperTypePJ?.let {
                printerInfo.pjPaperKind = convertPaperTypePJ(it)
            }

            printSettings.forceVanishingMarginPT?.let {
                printerInfo.banishMargin = it
            }
            printSettings.forceStretchPrintableAreaPJ?.let {
                printerInfo.forceStretchPrintableArea = it.toInt()
            }

            printSettings.biColorRedEnhancementQL?.let {
                printerInfo.biColorRedEnhancement = it.toInt()
            }
            printSettings.biColorGreenEnhancementQL?.let {
                printerInfo.biColorGreenEnhancement = it.toInt()
            }
            printSettings.biColorBlueEnhancementQL?.let {
                printerInfo.biColorBlueEnhancement = it.toInt()
            }

            printSettings.customRecordTD?.let {
                printerInfo.customRecord = it
            }
        }

        fun transferTemplateSettings(templateSettings: ITemplatePrintSettings, printerInfo: PrinterInfo): Unit {
            // Printer model is always nullable
            val printerModel = templateSettings.printerModel ?: run {
                raiseException()
                return
            }
            printerInfo.printerModel = convertPrinterModel(printerModel)

            // Assigned without conversion, so numCopies already has the type PrinterInfo expects.
            printerInfo.numberOfCopies = templateSettings.numCopies

            // The is check smart-casts templateSettings so peelLabel can be read. Other template
            // types leave peelMode unchanged.
            if (templateSettings is RJTemplatePrintSettings) {
                printerInfo.peelMode = templateSettings.peelLabel
            }
            if (templateSettings is TDTemplatePrintSettings) {
                printerInfo.peelMode = templateSettings.peelLabel
            }
        }
    }
}
