/*
 * Wraps one Brother SDK image print settings object for each printer series and lets string
 * key/value pairs change it. Each subclass supplies its series' settings object, built from the
 * model. The base class reads the saved choices from SharedPreferences and maps keys onto typed
 * fields. updateSetting changes only the settings object in memory and writes nothing to the
 * preferences. getPrintSettings sets the work path to the app files directory before it returns
 * that same object, so call it after the updates.
 */
package printsettings

import android.content.Context
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.setting.BaseImagePrintSettings
import com.obvovan.sdk.lmprinter.setting.MWPrintSettings
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings
import com.obvovan.sdk.lmprinter.setting.PrintSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.obvovan.sdk.lmprinter.setting.RJPrintSettings
import com.obvovan.sdk.lmprinter.setting.TDPrintSettings

/**
 * Print settings for one Brother printer series. The shop's choices for a series are kept in
 * SharedPreferences "brother_print_settings_<class name>" (key -> value: numCopies, autoCut, cutAtEnd,
 * halftone, scaleMode, printQuality); getSettingItems lists them and updateSetting applies one.
 */
abstract class PrintSettingsBase(context: Context, protected val model: PrinterModel) {

    /**
     * Base-class initialisers must not read this value, because subclasses assign it only after
     * the base constructor has run.
     */
    protected abstract val settings: BaseImagePrintSettings

    /**
     * The file name uses the runtime subclass name, so QlPrintSettings reads
     * "brother_print_settings_QlPrintSettings", and renaming a subclass changes which file is
     * read.
     */
    private val preferences = context.getSharedPreferences("brother_print_settings_${javaClass.simpleName}", Context.MODE_PRIVATE)

    private val workDir: String = context.filesDir.absolutePath

    /**
     * Every value is turned into a string with toString. An empty preferences file gives null, not
     * an empty map.
     */
    fun getSettingItems(): Map<String, String>? {
        return preferences.all.mapValues { it.value.toString() }.takeIf { it.isNotEmpty() }
    }

    /**
     * Unknown keys and values that cannot be parsed are ignored; for example, "numCopies" with
     * "abc" leaves the old count. toBoolean is true only for "true" in any case, so "yes" sets
     * false. Enum values must match a constant name exactly.
     */
    fun updateSetting(key: String, value: String) {
        when (key) {
            "numCopies" -> value.toIntOrNull()?.let { settings.numCopies = it }
            "autoCut" -> settings.isAutoCut = value.toBoolean()
            "cutAtEnd" -> settings.isCutAtEnd = value.toBoolean()
            "halftone" -> PrintImageSettings.Halftone.values().firstOrNull { it.name == value }?.let { settings.halftone = it }
            "scaleMode" -> PrintImageSettings.ScaleMode.values().firstOrNull { it.name == value }?.let { settings.scaleMode = it }
            "printQuality" -> PrintImageSettings.PrintQuality.values().firstOrNull { it.name == value }?.let { settings.printQuality = it }
        }
    }

    /**
     * Returns the held settings object itself each time, with the work path refreshed.
     */
    fun getPrintSettings(): PrintSettings {
        settings.workPath = workDir
        return settings
    }
}

/**
 * Each subclass only chooses its series' SDK settings class; all the other behaviour comes from
 * the base class.
 */
class QlPrintSettings(context: Context, model: PrinterModel) : PrintSettingsBase(context, model) {
    override val settings: BaseImagePrintSettings = QLPrintSettings(model)
}

class PtPrintSettings(context: Context, model: PrinterModel) : PrintSettingsBase(context, model) {
    override val settings: BaseImagePrintSettings = PTPrintSettings(model)
}

class TdPrintSettings(context: Context, model: PrinterModel) : PrintSettingsBase(context, model) {
    override val settings: BaseImagePrintSettings = TDPrintSettings(model)
}

class RjPrintSettings(context: Context, model: PrinterModel) : PrintSettingsBase(context, model) {
    override val settings: BaseImagePrintSettings = RJPrintSettings(model)
}

class PjPrintSettings(context: Context, model: PrinterModel) : PrintSettingsBase(context, model) {
    override val settings: BaseImagePrintSettings = PJPrintSettings(model)
}

class MwPrintSettings(context: Context, model: PrinterModel) : PrintSettingsBase(context, model) {
    override val settings: BaseImagePrintSettings = MWPrintSettings(model)
}
