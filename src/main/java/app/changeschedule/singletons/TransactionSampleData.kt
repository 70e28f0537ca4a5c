package app.changeschedule.singletons

import com.fensaren.data.change_schedule.model.TransactionItem

/** Sample transaction rows. */
internal fun sampleTransactions(): List<TransactionItem> = listOf(
    TransactionItem(
        "sunbay",
        "pos",
        "success",
        12345L,
        123L,
        "SN-NEXUS-FRONT-DESK-TERMINAL-001A",
        "Front Counter Register — Main Dining Long Label",
        0L,
        "OK",
        "manual",
    ),
    TransactionItem(
        "sunbay",
        "pos",
        "failed",
        -500L,
        456L,
        "SN-BAR-TAP-002-VERY-LONG-SERIAL-NUMBER",
        "Bar Station POS (North Wing Extended Name For Multi Line)",
        0L,
        "Long remark: gateway timeout / batch settle partial failure message should wrap in this column without clipping the row height.",
        "auto",
    ),
)
