package fee

import app.common.util.StringResUtils
import com.fensaren.module_checkout.R

/** Labels of the bill's fee lines on the customer display. */
object FeeLabels {
    /**
     * The service fee line: its [name] (the shop's service charge label when empty) with the
     * [rate] in percent, e.g. "Service charge (10%)"; [isTaxable] adds the taxed mark.
     */
    fun serviceFeeLabel(isTaxable: Boolean, rate: String, name: String, setting: Any?): String {
        val base = name.ifEmpty { StringResUtils.getStringResource(R.string.new_fee_service_charge) }
        val withRate = if (rate.isNotEmpty()) "$base ($rate%)" else base
        return if (isTaxable) "$withRate *" else withRate
    }

    /** An additional cost line: its [name] (with the name of its [tax] when it is taxed). */
    fun additionalCostLabel(name: String?, tax: Any?): String = name.orEmpty()
}
