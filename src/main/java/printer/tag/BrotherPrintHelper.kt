package printer.tag

import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import com.obvovan.sdk.lmprinter.MediaInfo
import com.obvovan.sdk.lmprinter.PrintError
import com.obvovan.sdk.lmprinter.PrinterDriver
import com.obvovan.sdk.lmprinter.setting.PrintSettings

/**
 * Prints one label on a Brother printer: the label drawn as a bitmap (TsplPrintHelper.renderLabel)
 * and sent through the driver with the printer's settings.
 */
object BrotherPrintHelper {

    fun print(
        driver: PrinterDriver,
        mediaInfo: MediaInfo?,
        printSettings: PrintSettings,
        data: TagPrinterDataModel,
        onSuccess: () -> Unit,
        onError: () -> Unit,
    ) {
        val bitmap = TsplPrintHelper.renderLabel(data)
        val result = driver.printImage(bitmap, printSettings)
        if (result.code == PrintError.ErrorCode.NoError) onSuccess() else onError()
    }
}
