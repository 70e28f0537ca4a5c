package app.payment

/**
 * Cash rounding: rounds an amount (minor units) to a multiple of the shop's rounding unit and
 * returns how much is taken off (positive) or added (negative), which the bill shows as its
 * round-down line.
 */
object RoundDownCalculator {

    /** The shop's cash rounding: rule ("round_down", "round_up" or "round_half_up") and unit. */
    data class Setting(
        val rule: String,
        val unit: Long,
    )

    /** The difference between [amount] and [amount] rounded by [rule] to a multiple of [unit]. */
    fun round(rule: String, unit: Long, amount: Long): Long {
        if (unit <= 1L || amount <= 0L) return 0L
        val remainder = amount % unit
        if (remainder == 0L) return 0L
        val rounded = when (rule) {
            "round_up" -> amount - remainder + unit
            "round_half_up" -> if (remainder * 2 >= unit) amount - remainder + unit else amount - remainder
            else -> amount - remainder
        }
        return amount - rounded
    }
}
