/*
 * Immutable holder of three text fields, each defaulting to an empty string.
 */
package app.register

data class RegisterFormData(
    val first_name: String = "",
    val last_name: String = "",
    val phone_number: String = ""
)
