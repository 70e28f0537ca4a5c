package app.charge

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_delivery.R
import java.util.Locale

/** How a fee is taken: as a share of the amount ("rate") or as a fixed amount. */
object CalculateMethodType {
    const val PERCENT = "rate"
    const val AMOUNT = "amount"
}

/** Labels of service charges and extra fees on bills. */
object ChargeFormatter {

    private fun rateText(rate: Double): String {
        val text = String.format(Locale.US, "%.2f", rate).trimEnd('0').trimEnd('.')
        return "$text%"
    }

    /** "Service charge (10%)"; a rate of 0 gives just "Service charge". */
    fun percent(rate: Double): String {
        val name = StringUtils.getString(R.string.new_fee_service_charge)
        return if (rate == 0.0) name else "$name (${rateText(rate)})"
    }

    /** The fee's name, with its rate in brackets when [rate] is not 0. */
    fun format(label: String?, rate: Double): String {
        val name = label.orEmpty()
        return if (rate == 0.0) name else "$name (${rateText(rate)})"
    }
}
