package app.payment

import java.math.BigDecimal

/** The value as a Long, the fraction dropped (Java's BigDecimal.longValue()). */
fun BigDecimal.longValue(): Long = toLong()
