package util

import app.common.util.MoneyFormatter
import kotlin.math.pow

/** Weights keyed into the calculator are whole units of the weight's last decimal place. */
object WeightUnitUtil {
    /** Calculator units per weight unit: 10 to the power of the weight's decimal places (3 -> 1000). */
    fun unitRatio(): Double = 10.0.pow(MoneyFormatter.weightPlaces)
}
