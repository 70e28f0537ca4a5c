package app.ui.button

/**
 * Data class equality compares all three fields, relying on value's and optionData's own equals.
 */
data class CheckboxGroupOption(
    val label: String,
    val value: Any,
    val optionData: Any?,
)
