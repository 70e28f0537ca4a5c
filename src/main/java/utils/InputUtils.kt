package utils

/** What an input dialog offers: suggested completions and the placeholder ("" = the dialog's own). */
data class InputConfig(
    val suggestions: List<String> = emptyList(),
    val placeholder: String = "",
)

object InputUtils {
    /** Common mail domains offered after "@" in the receipt email input. */
    val emailDomains: List<String> = listOf("@gmail.com", "@yahoo.com", "@hotmail.com", "@outlook.com", "@icloud.com")

    fun emailInputConfig(): InputConfig = InputConfig(suggestions = emailDomains)
}
