/*
 * Checks a PrintSettings object for combinations a printer cannot honor and collects the findings
 * in a ValidatePrintSettingsReport. validate wraps the caller's settings in GeneralPrintSettings,
 * copies them into a new Printer's PrinterInfo through TransferPrintSettings, then runs a fixed
 * sequence of independent checks. Each failed check adds an issue that makeIssue builds from a
 * numeric code. Checks that need the printer's own view, such as label IDs and custom paper, read
 * the transferred PrinterInfo; the rest read the wrapped settings directly. A second
 * GeneralPrintSettings, built from a default instance of the same settings subclass, supplies the
 * reference print quality.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.ptouch.sdk.CustomPaperInfo
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.ptouch.sdk.PaperKind
import com.obvovan.ptouch.sdk.Printer
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.ptouch.sdk.Unit
import com.obvovan.sdk.lmprinter.GeneralPrintSettings
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.TransferPrintSettings

/**
 * The private constructor leaves the companion's validate as the only entry point; the class is
 * never instantiated.
 */
class ValidatePrintSettingsImpl private constructor() {
    companion object {
        @JvmStatic
        fun validate(printSettings: PrintSettings): ValidatePrintSettingsReport {
            // Every check below appends to this one report, so a single call can return many
            // issues, and the same code can appear more than once.
            val report = ValidatePrintSettingsReport()
            val sdkPrintSettings = GeneralPrintSettings(printSettings)
            // Built from a new instance of the caller's settings subclass that carries only the
            // printer model, so its fields hold that subclass's defaults;
            // addIssueForPrintQualityIfNeeded compares against its printQuality.
            val defaultPrintSettings =
                GeneralPrintSettings(defaultPrintSettings(printSettings))
            // The Printer serves only as a holder for PrinterInfo; nothing in validate connects to
            // a device.
            val printer = Printer()
            val printerInfo = printer.printerInfo

            // transferSettings writes the wrapped settings into printerInfo, and the object is
            // then set back on printer, so printer.printerInfo holds the transferred model and
            // label index before the label checks read it.
            TransferPrintSettings.transferSettings(sdkPrintSettings, printerInfo)
            printer.printerInfo = printerInfo

            // The PT label check looks up the label ID that the transferred label index maps to,
            // and reports code 1 when the model's label parameter list has no entry with that
            // paperID. The model name and label size fill the message.
            if (sdkPrintSettings.labelSizePT != null) {
                val labelParamList = Printer.getLabelParamList(printer.printerInfo.printerModel)
                val labelId = getLabelInfoLabelId(printerInfo)
                if (!labelParamList.map{it.paperID }.contains(labelId)) {
                    report.addIssue(makeIssue(1, sdkPrintSettings.printerModel.toString(), sdkPrintSettings.labelSizePT.toString()))
                }
            }

            // Same check as the PT branch, for a QL label size; if both sizes are set, both blocks
            // run against the same printerInfo.
            if (sdkPrintSettings.labelSizeQL != null) {
                val labelParamList = Printer.getLabelParamList(printer.printerInfo.printerModel)
                val labelId = getLabelInfoLabelId(printerInfo)
                if (!labelParamList.map{it.paperID }.contains(labelId)) {
                    report.addIssue(makeIssue(1, sdkPrintSettings.printerModel.toString(), sdkPrintSettings.labelSizeQL.toString()))
                }
            }

            // With Threshold halftone, a threshold is judged by range; any other halftone accepts
            // only the value 128.
            if (sdkPrintSettings.halftone != null) {
                when (sdkPrintSettings.halftone) {
                    PrintImageSettings.Halftone.Threshold -> {
                        sdkPrintSettings.halftoneThreshold?.let {
                            // Branches are tried in order, so 0 matches code 3 before the range
                            // that also contains it. For example, 20 gives code 4, 0 gives code 3,
                            // 224 passes, 225 gives code 5, and any value from 32 to 224 adds
                            // nothing.
                            when (it.toInt()) {
                                0 -> report.addIssue(makeIssue(3))
                                in Int.MIN_VALUE..31 -> report.addIssue(makeIssue(4))
                                in 225..Int.MAX_VALUE -> report.addIssue(makeIssue(5))
                            }
                        }
                    }
                    else -> {
                        // A null threshold is skipped. Any set value other than 128, such as 127,
                        // gives code 28 when halftone is not Threshold.
                        sdkPrintSettings.halftoneThreshold?.let {
                            if (it.toInt() != 128) {
                                report.addIssue(makeIssue(28))
                            }
                        }
                    }
                }
            }
            // Zero or negative copy counts give code 6; a null count is not checked.
            sdkPrintSettings.numCopies?.let {
                if (it.toInt() <= 0) {
                    report.addIssue(makeIssue(6))
                }
            }
            sdkPrintSettings.scaleMode?.let {
                when (it) {
                    // In ScaleValue mode, any scale of zero or less is code 7; positive fractions
                    // such as 0.5 pass.
                    PrintImageSettings.ScaleMode.ScaleValue -> {
                        sdkPrintSettings.scaleValue?.let { value ->
                            if (value.toFloat() <= 0f) {
                                report.addIssue(makeIssue(7))
                            }
                        }
                    }
                    else -> {
                        sdkPrintSettings.scaleValue?.let {
                            // Outside ScaleValue mode the float is truncated before comparing, so
                            // 1.7 becomes 1 and passes, while 0.9 becomes 0 and gives code 8.
                            if (it.toFloat().toInt() != 1) {
                                report.addIssue(makeIssue(8))
                            }
                        }
                    }
                }
            }
            // PT and QL resolutions are checked separately with the same print quality, so a
            // settings object carrying both can get code 18 twice.
            sdkPrintSettings.printQuality?.let { printQuality ->
                sdkPrintSettings.resolutionPT?.let { resolution ->
                    addIssueForPrintQualityIfNeeded(defaultPrintSettings, report, printQuality, resolution)
                }
                sdkPrintSettings.resolutionQL?.let { resolution ->
                    addIssueForPrintQualityIfNeeded(defaultPrintSettings, report, printQuality, resolution)
                }
            }

            // Code 21 needs both flags to be non-null and true; a null flag skips the check.
            sdkPrintSettings.chainPrintPT?.let { chainPrint ->
                sdkPrintSettings.autoCutPT?.let { autoCut ->
                    if (chainPrint && autoCut) {
                        report.addIssue(makeIssue(21))
                    }
                }
            }
            // Special tape printing is checked against auto cut (code 22) and half cut (code 23)
            // independently, so both issues can be added.
            sdkPrintSettings.specialTapePrintPT?.let { specialTapePrint ->
                sdkPrintSettings.autoCutPT?.let { autoCut ->
                    if (specialTapePrint && autoCut) {
                        report.addIssue(makeIssue(22))
                    }
                }
                sdkPrintSettings.halfCutPT?.let { halfCut ->
                    if (specialTapePrint && halfCut) {
                        report.addIssue(makeIssue(23))
                    }
                }
            }

            // For models that shouldSetCustomPaperBinaryFile lists, an RJ custom paper size must
            // be of kind ByFile, otherwise code 33. Other models pass whatever kind is set.
            sdkPrintSettings.customPaperSizeRJ?.let { customPaperSizeRJ ->
                if (shouldSetCustomPaperBinaryFile(sdkPrintSettings.printerModel)) {
                    if (customPaperSizeRJ.paperKind != CustomPaperSize.PaperKind.ByFile) {
                        report.addIssue(makeIssue(33))
                    }
                }
            }

            // The same ByFile rule as for RJ, applied to the TD custom paper size; it also gives
            // code 33.
            sdkPrintSettings.customPaperSizeTD?.let { customPaperSizeTD ->
                if (shouldSetCustomPaperBinaryFile(sdkPrintSettings.printerModel)) {
                    if (customPaperSizeTD.paperKind != CustomPaperSize.PaperKind.ByFile) {
                        report.addIssue(makeIssue(33))
                    }
                }
            }

            // Each of the four inch-per-second speeds gives code 30, with its own name and the
            // named speed paired with it in the message; for example, Speed_1_6inchPerSec is
            // paired with MediumLowSpeed. All other speeds add nothing.
            sdkPrintSettings.printSpeedPJ?.let { printSpeed ->
                if (printSpeed == PJPrintSettings.PrintSpeed.Speed_1_1inchPerSec) {
                    report.addIssue(makeIssue(30, printSpeed.toString(), PJPrintSettings.PrintSpeed.LowSpeed.toString()))
                }
                if (printSpeed == PJPrintSettings.PrintSpeed.Speed_1_6inchPerSec) {
                    report.addIssue(makeIssue(30, printSpeed.toString(), PJPrintSettings.PrintSpeed.MediumLowSpeed.toString()))
                }
                if (printSpeed == PJPrintSettings.PrintSpeed.Speed_1_9inchPerSec) {
                    report.addIssue(makeIssue(30, printSpeed.toString(), PJPrintSettings.PrintSpeed.MediumHighSpeed.toString()))
                }
                if (printSpeed == PJPrintSettings.PrintSpeed.Speed_2_5inchPerSec) {
                    report.addIssue(makeIssue(30, printSpeed.toString(), PJPrintSettings.PrintSpeed.HighSpeed.toString()))
                }
            }

            // Only zero passes: any negative value is code 31 and any positive value is code 32.
            sdkPrintSettings.forceStretchPrintableAreaPJ?.let {
                when (it.toInt()) {
                    in Int.MIN_VALUE..-1 -> {
                        report.addIssue(makeIssue(31))
                    }
                    in 1..Int.MAX_VALUE -> {
                        report.addIssue(makeIssue(32))
                    }
                }
            }

            // EndOfPageRetract needs paperTypePJ to be PerforatedRoll. A null paper type also
            // differs from PerforatedRoll, so it gives code 34 as well.
            sdkPrintSettings.feedModePJ?.let { feedMode ->
                if (feedMode == PJPrintSettings.FeedMode.EndOfPageRetract && sdkPrintSettings.paperTypePJ != PJPrintSettings.PaperType.PerforatedRoll) {
                    report.addIssue(makeIssue(34))
                }
            }

            // Code 35 needs all three conditions: an HS label size, a model for which
            // isUsedPTModelLabel returns true, and a High or Low PT resolution. Normal resolution
            // or a null resolution passes.
            sdkPrintSettings.labelSizePT?.let {
                if (isHSLabel(it)) {
                    sdkPrintSettings.printerModel?.let { printerModel ->
                        if (isUsedPTModelLabel(printerModel)) {
                            sdkPrintSettings.resolutionPT?.let { resolution ->
                                if (resolution == PrintImageSettings.Resolution.High ||
                                    resolution == PrintImageSettings.Resolution.Low) {
                                    report.addIssue(makeIssue(35, sdkPrintSettings.printerModel.toString(), resolution.toString(), sdkPrintSettings.labelSizePT.toString()))
                                }
                            }
                        }
                    }
                }
            }

            // Custom paper geometry is validated from printerInfo, which transferSettings has
            // filled. The RJ and TD blocks each call validateCustomPaperInfo on that same object.
            if (sdkPrintSettings.customPaperSizeRJ != null) {
                validateCustomPaperInfo(printerInfo, report)
            }
            if (sdkPrintSettings.customPaperSizeTD != null) {
                validateCustomPaperInfo(printerInfo, report)
            }

            return report
        }

        /**
         * Picks the constructor by runtime type so that the defaults match the caller's printer
         * family; the model is carried over unchanged.
         */
        private fun defaultPrintSettings(printSettings: PrintSettings): PrintSettings {
            return when (printSettings) {
                is PTPrintSettings -> {
                    PTPrintSettings(printSettings.printerModel)
                }
                is PJPrintSettings -> {
                    PJPrintSettings(printSettings.printerModel)
                }
                is QLPrintSettings -> {
                    QLPrintSettings(printSettings.printerModel)
                }
                is RJPrintSettings -> {
                    RJPrintSettings(printSettings.printerModel)
                }
                is MWPrintSettings -> {
                    MWPrintSettings(printSettings.printerModel)
                }
                is TDPrintSettings -> {
                    TDPrintSettings(printSettings.printerModel)
                }
                else -> {
                    // Default is PTPrintSettings with MW_140BT
                    PTPrintSettings(PrinterModel.MW_140BT)
                }
            }
        }

        /**
         * Builds a CustomPaperInfo through the factory that matches paperKind, so each kind
         * receives only the values it uses. ROLL drops length, bottom margin, pitch and mark
         * values; DIE_CUT drops the mark values; MARKED_ROLL drops the label pitch.
         */
        private fun getCustomPaperInfo(
            printerModel: PrinterInfo.Model, paperKind: PaperKind, tapeWidth: Float, tapeLength: Float,
            rightMargin: Float, leftMargin: Float, topMargin: Float, bottomMargin: Float,
            labelPitch: Float, markPosition: Float, markHeight: Float, unit: Unit
        ): CustomPaperInfo {
            // This when is an expression with no else, so it compiles only because these three
            // branches cover every PaperKind constant.
            return when (paperKind) {
                PaperKind.DIE_CUT -> {
                    CustomPaperInfo.newCustomDieCutPaper(
                        printerModel, unit, tapeWidth, tapeLength,
                        rightMargin, leftMargin, topMargin, bottomMargin, labelPitch)
                }
                PaperKind.MARKED_ROLL -> {
                    CustomPaperInfo.newCustomMarkRollPaper(
                        printerModel, unit, tapeWidth, tapeLength, rightMargin, leftMargin,
                        topMargin, bottomMargin, markPosition, markHeight)
                }
                PaperKind.ROLL -> {
                    CustomPaperInfo.newCustomRollPaper(
                        printerModel, unit, tapeWidth, rightMargin, leftMargin, topMargin)
                }
            }
        }

        // Calls the model's non-public getLabelID(int) via reflection
        private fun getLabelInfoLabelId(printerInfo: PrinterInfo): Int {
            // The lookup runs on the runtime class of printerModel, takes one primitive int
            // parameter, and fails with NoSuchMethodException if that class declares no such
            // method.
            val declaredMethod =
                printerInfo.printerModel.javaClass.getDeclaredMethod(
                    "getLabelID",
                    *arrayOf<Class<*>>(
                        Int::class.javaPrimitiveType as Class<*>
                    )
                )
            // Setting isAccessible is required because the method is not public; without it invoke
            // throws IllegalAccessException.
            declaredMethod.isAccessible = true
            // The label index from PrinterInfo is the argument, and the boxed result is cast to
            // Int; the label checks compare that value with paperID.
            return declaredMethod.invoke(printerInfo.printerModel, *arrayOf<Any>(printerInfo.labelNameIndex)) as Int
        }

        /**
         * Splits PT label sizes into HS sizes (true) and all others (false). Because the when has
         * no else, any LabelSize constant added later must be placed in one group before this
         * compiles.
         */
        private fun isHSLabel(labelSize: PTPrintSettings.LabelSize): Boolean {
            return when (labelSize) {
                PTPrintSettings.LabelSize.Width3_5mm,
                PTPrintSettings.LabelSize.Width6mm,
                PTPrintSettings.LabelSize.Width9mm,
                PTPrintSettings.LabelSize.Width12mm,
                PTPrintSettings.LabelSize.Width18mm,
                PTPrintSettings.LabelSize.Width24mm,
                PTPrintSettings.LabelSize.Width36mm,
                PTPrintSettings.LabelSize.WidthFL_21x45mm -> false
                PTPrintSettings.LabelSize.WidthHS_5_8mm,
                PTPrintSettings.LabelSize.WidthHS_8_8mm,
                PTPrintSettings.LabelSize.WidthHS_11_7mm,
                PTPrintSettings.LabelSize.WidthHS_17_7mm,
                PTPrintSettings.LabelSize.WidthHS_23_6mm,
                PTPrintSettings.LabelSize.WidthHS_5_2mm,
                PTPrintSettings.LabelSize.WidthHS_9_0mm,
                PTPrintSettings.LabelSize.WidthHS_11_2mm,
                PTPrintSettings.LabelSize.WidthHS_21_0mm ,
                PTPrintSettings.LabelSize.WidthHS_31_0mm -> true
            }
        }

        /**
         * Returns true only for the PT_ models in the second group, which makes the HS-label
         * resolution check in validate apply to them alone. The when is exhaustive without else,
         * so every PrinterModel constant must appear in one of the two groups.
         */
        private fun isUsedPTModelLabel(model: PrinterModel): Boolean {
            return when (model) {
                PrinterModel.RJ_2030,
                PrinterModel.RJ_2050,
                PrinterModel.RJ_2140,
                PrinterModel.RJ_2150,
                PrinterModel.RJ_3050,
                PrinterModel.RJ_3150,
                PrinterModel.RJ_3050Ai,
                PrinterModel.RJ_3150Ai,
                PrinterModel.TD_2020,
                PrinterModel.TD_2120N,
                PrinterModel.TD_2130N,
                PrinterModel.TD_2030A,
                PrinterModel.TD_2125N,
                PrinterModel.TD_2135N,
                PrinterModel.TD_2125NWB,
                PrinterModel.TD_2135NWB,
                PrinterModel.MW_140BT,
                PrinterModel.MW_145BT,
                PrinterModel.MW_260,
                PrinterModel.PJ_522,
                PrinterModel.PJ_523,
                PrinterModel.PJ_520,
                PrinterModel.PJ_560,
                PrinterModel.PJ_562,
                PrinterModel.PJ_563,
                PrinterModel.PJ_622,
                PrinterModel.PJ_623,
                PrinterModel.PJ_662,
                PrinterModel.PJ_663,
                PrinterModel.RJ_4030,
                PrinterModel.RJ_4040,
                PrinterModel.QL_580N,
                PrinterModel.QL_710W,
                PrinterModel.QL_720NW,
                PrinterModel.TD_4100N,
                PrinterModel.TD_4000,
                PrinterModel.PJ_762,
                PrinterModel.PJ_763,
                PrinterModel.PJ_773,
                PrinterModel.PJ_722,
                PrinterModel.PJ_723,
                PrinterModel.PJ_763MFi,
                PrinterModel.MW_145MFi,
                PrinterModel.MW_260MFi,
                PrinterModel.RJ_4030Ai,
                PrinterModel.QL_800,
                PrinterModel.QL_810W,
                PrinterModel.QL_820NWB,
                PrinterModel.QL_1100,
                PrinterModel.QL_1110NWB,
                PrinterModel.QL_1115NWB,
                PrinterModel.RJ_4230B,
                PrinterModel.RJ_4250WB,
                PrinterModel.TD_4410D,
                PrinterModel.TD_4420DN,
                PrinterModel.TD_4510D,
                PrinterModel.TD_4520DN,
                PrinterModel.TD_4550DNWB,
                PrinterModel.MW_170,
                PrinterModel.MW_270,
                PrinterModel.RJ_3230B,
                PrinterModel.RJ_3250WB,
                PrinterModel.PJ_822,
                PrinterModel.PJ_823,
                PrinterModel.PJ_862,
                PrinterModel.PJ_863,
                PrinterModel.PJ_883,
                PrinterModel.PT_N25BT,
                PrinterModel.TD_2310D_203,
                PrinterModel.TD_2310D_300,
                PrinterModel.TD_2320D_203,
                PrinterModel.TD_2320D_300,
                PrinterModel.TD_2320DF_203,
                PrinterModel.TD_2320DF_300,
                PrinterModel.TD_2320DSA_203,
                PrinterModel.TD_2320DSA_300,
                PrinterModel.TD_2350D_203,
                PrinterModel.TD_2350D_300,
                PrinterModel.TD_2350DF_203,
                PrinterModel.TD_2350DF_300,
                PrinterModel.TD_2350DSA_203,
                PrinterModel.TD_2350DSA_300,
                PrinterModel.TD_2350DFSA_203,
                PrinterModel.TD_2350DFSA_300,
                PrinterModel.TD_4415D,
                PrinterModel.TD_4425DN,
                PrinterModel.TD_4525DN,
                PrinterModel.TD_4455DNWB,
                PrinterModel.TD_4555DNWB,
                PrinterModel.TD_4425DNF,
                PrinterModel.TD_4555DNWBF,
                PrinterModel.RJ_3235B,
                PrinterModel.RJ_3255WB,
                PrinterModel.RJ_4235B,
                PrinterModel.RJ_4255WB -> false
                PrinterModel.PT_E550W,
                PrinterModel.PT_P750W,
                PrinterModel.PT_P300BT,
                PrinterModel.PT_E850TKW,
                PrinterModel.PT_D800W,
                PrinterModel.PT_P900W,
                PrinterModel.PT_P950NW,
                PrinterModel.PT_E800W,
                PrinterModel.PT_P710BT,
                PrinterModel.PT_E500,
                PrinterModel.PT_P715eBT,
                PrinterModel.PT_P910BT,
                PrinterModel.PT_D410,
                PrinterModel.PT_D460BT,
                PrinterModel.PT_D610BT,
                PrinterModel.PT_E310BT,
                PrinterModel.PT_E510,
                PrinterModel.PT_E560BT,
                PrinterModel.PT_P300BTz,
                PrinterModel.PT_E720BT,
                PrinterModel.PT_E920BT -> true
            }
        }

        /**
         * Looks up the rank and message template for code and formats it with the supplied words.
         * It returns null when the dictionary has no entry for code, and that null is what gets
         * passed to addIssue.
         */
        private fun makeIssue(code: Int, vararg descriptionWords: String): ValidatePrintSettingsIssue? {
            val errorRankAndDescriptionMessage =
                ValidateDescriptionsDictionary.getErrorRankAndDescriptionMessage(code) ?: return null
            val rank = errorRankAndDescriptionMessage.first
            // Only one to three words are used as format arguments. With zero words, or four or
            // more, the template is returned unformatted, so makeIssue(1, a, b, c, d) yields the
            // raw template.
            val description: String = when {
                descriptionWords.size == 1 -> {
                    String.format(errorRankAndDescriptionMessage.second, descriptionWords[0])
                }
                descriptionWords.size == 2 -> {
                    String.format(errorRankAndDescriptionMessage.second, descriptionWords[0], descriptionWords[1])
                }
                descriptionWords.size == 3 -> {
                    String.format(errorRankAndDescriptionMessage.second,
                        descriptionWords[0], descriptionWords[1], descriptionWords[2])
                }
                else -> {
                    errorRankAndDescriptionMessage.second
                }
            }
            return ValidatePrintSettingsIssue(rank, description, code)
        }

        /**
         * Changes process-wide Logging state: the level mapping returns each level unchanged, and
         * the callback appends every log to the caller's list. The list must outlive the logging
         * it collects.
         */
        private fun setNewGlobalLogging(tag: String, logList: MutableList<Log>) {
            Logging.setNewGlobalLogging(tag) { logLevel -> logLevel }
            Logging.addCallback { log -> logList.add(log) }
        }

        /**
         * Adds code 18 only when the resolution is not Normal and the requested quality differs
         * from the default's. For example, High resolution with the default quality passes, and
         * Normal resolution passes with any quality.
         */
        private fun addIssueForPrintQualityIfNeeded(
            printSettings: GeneralPrintSettings,
            report: ValidatePrintSettingsReport,
            printQuality: PrintImageSettings.PrintQuality,
            resolution: PrintImageSettings.Resolution
        ) {
            if (resolution != PrintImageSettings.Resolution.Normal && printQuality != printSettings.printQuality) {
                report.addIssue(makeIssue(18))
            }
        }

        /**
         * Lists the models whose custom paper must come from a binary file; a null model falls to
         * else and returns false.
         */
        private fun shouldSetCustomPaperBinaryFile(printerModel: PrinterModel?): Boolean {
            return when (printerModel) {
                PrinterModel.RJ_2030,
                PrinterModel.RJ_2050,
                PrinterModel.RJ_2140,
                PrinterModel.RJ_2150,
                PrinterModel.RJ_3050,
                PrinterModel.RJ_3150,
                PrinterModel.RJ_3050Ai,
                PrinterModel.RJ_3150Ai,
                PrinterModel.TD_2020,
                PrinterModel.TD_2120N,
                PrinterModel.TD_2130N,
                PrinterModel.TD_2030A,
                PrinterModel.TD_2125N,
                PrinterModel.TD_2135N,
                PrinterModel.TD_2125NWB,
                PrinterModel.TD_2135NWB -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Returns without adding anything when there is no custom paper or it has no kind, because
         * getCustomPaperInfo cannot choose a factory without a kind.
         */
        private fun validateCustomPaperInfo(
            printerInfo: PrinterInfo,
            report: ValidatePrintSettingsReport
        ) {
            if (printerInfo.customPaperInfo == null ||
                printerInfo.customPaperInfo.paperKind == null) {
                return
            }

            // Rebuilds the paper through the public factory so that validate() checks the values
            // transferSettings stored, using that paper kind's factory rules.
            val customPaperInfo = getCustomPaperInfo(
                printerInfo.printerModel, printerInfo.customPaperInfo.paperKind,
                printerInfo.customPaperInfo.tapeWidth, printerInfo.customPaperInfo.tapeLength,
                printerInfo.customPaperInfo.rightMargin, printerInfo.customPaperInfo.leftMargin,
                printerInfo.customPaperInfo.topMargin, printerInfo.customPaperInfo.bottomMargin,
                printerInfo.customPaperInfo.labelPitch, printerInfo.customPaperInfo.markPosition,
                printerInfo.customPaperInfo.markHeight,
                printerInfo.customPaperInfo.unit)
            // validate() returns a list of maps from property code to error code; each map entry
            // becomes its own issue.
            val listErrors = customPaperInfo.validate()
            for (error in listErrors) {
                for ((propertyCode, errorCode) in error) {
                    val description = String.format(
                        "The following error occurred in custom paper : ( %s , %s )",
                        PrinterInfo.StringForCustomPaperInfoErrorParameter(propertyCode),
                        PrinterInfo.StringForCustomPaperInfoErrorDetail(errorCode)
                    )
                    // These issues bypass makeIssue and its dictionary: the rank is always Error,
                    // the code is always 36, and the message names the property and the error
                    // detail as strings.
                    report.addIssue(
                        ValidatePrintSettingsIssue(
                            ValidatePrintSettingsIssue.Rank.Error,
                            description,
                            36
                        )
                    )
                }
            }
        }
    }
}
