package model

/** One line of a summary table: [label] and [value]; [highlight] for the total line. */
data class SummaryItem(
    val label: String,
    val value: String,
    val highlight: Boolean = false,
)
