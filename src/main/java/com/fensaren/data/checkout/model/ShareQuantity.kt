package com.fensaren.data.checkout.model

/**
 * A dish's share of a bill as a fraction (numerator / denominator), e.g. 1/3 of a dish split
 * across three bills.
 */
data class ShareQuantity(
    val numerator: Int = 0,
    val denominator: Int = 1,
)

private tailrec fun gcd(a: Int, b: Int): Int = if (b == 0) kotlin.math.abs(a) else gcd(b, a % b)

/** The fraction reduced to lowest terms; 4/2 becomes 2/1. */
fun ShareQuantity.simplified(): ShareQuantity {
    if (denominator == 0) return this
    val g = gcd(numerator, denominator).takeIf { it != 0 } ?: 1
    return ShareQuantity(numerator / g, denominator / g)
}

/** Sum of two shares over a common denominator, reduced. */
fun ShareQuantity.plus(other: ShareQuantity): ShareQuantity {
    val n = numerator.toLong() * other.denominator + other.numerator.toLong() * denominator
    val d = denominator.toLong() * other.denominator
    return ShareQuantity(n.toInt(), d.toInt()).simplified()
}

/** Whole units of the share; 7/3 gives 2. */
fun ShareQuantity.integerPart(): Int = if (denominator == 0) 0 else numerator / denominator

/** The part below one unit; 7/3 gives 1/3, 4/2 gives 0/1 (and 0/1 when the denominator is 0). */
fun ShareQuantity.decimalPart(): ShareQuantity {
    if (denominator == 0) return ShareQuantity(0, 1)
    val s = simplified()
    return ShareQuantity(s.numerator % s.denominator, s.denominator)
}
