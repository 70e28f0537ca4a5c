package drarador

import androidx.compose.runtime.mutableStateOf
import app.common.util.MoneyFormatter
import com.fensaren.export_db.entity.ElectronicScaleEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.math.BigDecimal
import java.math.RoundingMode

/** One reading of the scale: the net weight in grams and whether it has settled. */
data class WeightInfo(val grams: Double, val stable: Boolean = true)

/**
 * The electronic scale as the app sees it: its stored setting (enabled, unit conversion, the
 * device record), whether it is connected, and its last weight reading. The scale screens write
 * the setting and connection; the scale device writes [weightInfo]; the ordering screens read them
 * to weigh dishes sold by weight.
 */
object ElectronicScaleState {

    val enableState = mutableStateOf(false)

    /** The same flag as [enableState]. */
    val enabled get() = enableState

    val unitConversionState = mutableStateOf(false)

    /** The same flag as [unitConversionState]. */
    val unitConversion get() = unitConversionState

    /** The scale record of this device, null when none is set up. */
    val entityState = mutableStateOf<ElectronicScaleEntity?>(null)

    /** The shop's unit conversions, null until loaded. */
    val unitConversionListState = mutableStateOf<List<Any>?>(null)

    /** Whether the scale is connected. */
    val connectedState = MutableStateFlow(false)

    fun connectedState(): MutableStateFlow<Boolean> = connectedState

    val connected: StateFlow<Boolean> get() = connectedState

    fun connectedFlow(): StateFlow<Boolean> = connectedState

    fun getState(): StateFlow<Boolean> = connectedState

    /** The scale's last reading, null before one arrives or after the scale is reset. */
    val weightInfo = MutableStateFlow<WeightInfo?>(null)

    fun weightInfoFlow(): StateFlow<WeightInfo?> = weightInfo

    /** Whether the ordering screens show the weighing panel: on while the scale is enabled and connected. */
    val showWeighingModule = MutableStateFlow(false)

    fun isShowWeighingModule(): StateFlow<Boolean> = showWeighingModule

    /** The scale went away: not connected, no reading. */
    fun resetDeviceState() {
        connectedState.value = false
        weightInfo.value = null
        showWeighingModule.value = false
    }

    /** Grams in one [unit] (g, kg, lb, oz); null for a unit that is not a weight. */
    private fun gramsPer(unit: String?): Double? = when (unit?.lowercase()) {
        "g", "gram", "grams" -> 1.0
        "kg", "kilogram", "kilograms", "", null -> 1000.0
        "lb", "lbs", "pound", "pounds" -> 453.59237
        "oz", "ounce", "ounces" -> 28.349523125
        else -> null
    }

    /** The label a weight unit is shown with. */
    fun weightUnitLabel(unit: String): String = when (unit.lowercase()) {
        "g", "gram", "grams" -> "g"
        "kg", "kilogram", "kilograms" -> "kg"
        "lb", "lbs", "pound", "pounds" -> "lb"
        "oz", "ounce", "ounces" -> "oz"
        else -> unit
    }

    /**
     * The reading in the dish's [unit], to the weight's decimal places (MoneyFormatter.weightPlaces);
     * null without a reading or for a unit that is not a weight.
     */
    fun formatWeight(weightInfo: WeightInfo?, unit: String?): String? {
        val info = weightInfo ?: return null
        val grams = gramsPer(unit) ?: return null
        return BigDecimal(info.grams / grams).setScale(MoneyFormatter.weightPlaces, RoundingMode.HALF_UP).toPlainString()
    }
}
