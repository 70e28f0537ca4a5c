package print.template

/**
 * Matches a single character from the Arabic blocks, including both presentation-form blocks.
 */
val arabicRegex = Regex(
    "[\\u0600-\\u06FF" +   // Arabic
            "\\u0750-\\u077F" +   // Arabic Supplement
            "\\u08A0-\\u08FF" +   // Arabic Extended-A
            "\\uFB50-\\uFDFF" +   // Arabic Presentation Forms-A
            "\\uFE70-\\uFEFF]"    // Arabic Presentation Forms-B
)

val hebrewRegex = Regex(
    "[\\u0590-\\u05FF]"         // Hebrew
)

/**
 * Wraps RTL text with Unicode RLE / PDF bidi markers.
 */
fun String.wrapRtl(): String {
    // U+202B is RIGHT-TO-LEFT EMBEDDING and U+202C is POP DIRECTIONAL FORMATTING. The text between
    // them is unchanged.
    return "\u202B$this\u202C"
}

/**
 * Returns true if the text contains any Arabic or Thai character.
 */
fun String.containsRtl(): Boolean {
    // Thai counts here and Hebrew does not.
    return arabicRegex.containsMatchIn(this) || containsThai(this)
}

/** Returns true if the text contains any Arabic or Hebrew character. */
fun String.containsArabicOrHebrew(): Boolean {
    return arabicRegex.containsMatchIn(this) || hebrewRegex.containsMatchIn(this)
}

/**
 * Checks if input contains at least one Thai character.
 */
fun containsThai(input: String): Boolean {
    val regex = Regex("[\\u0E00-\\u0E7F]+")
    return regex.containsMatchIn(input)
}
