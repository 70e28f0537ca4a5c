package page

/** How the order detail page was opened: the order it shows and whether it came from a table. */
data class PageConfig(
    val orderId: String = "",
    val fromTable: Boolean = false,
)
