package print.template

/**
 * Result of parsing a print template value: the filled text and the Arabic/Thai characters
 * taken out of it.
 */
data class ParsePrintValueModel(
    val resultString: String,
    val arStr: String? = null,
) {
    /**
     * True when the text or the extracted part holds Arabic or Thai. Hebrew alone never counts.
     */
    val isValid: Boolean
        get() = resultString.containsRtl() || !arStr.isNullOrBlank() ||
                containsThai(resultString)
}
