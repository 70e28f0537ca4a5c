package app.ui.button

/**
 * Data class equality compares all three fields, relying on value's and optionData's own equals.
 */
data class CheckboxGroupOption(
    val label: String,
    val value: Any,
    val optionData: Any?,
) {
    /**
     * An option with a leading key text, as some callers build it: CheckboxGroupOption("", label =
     * …, value = …). Options are told apart by value, so the key is not kept; optionData is none.
     */
    constructor(key: String, label: String, value: Any, optionData: Any? = null) : this(label, value, optionData)
}
