package options

/** The option shown as selected in a connection-type selector: the value itself. */
object ConnectTypeOptions {
    fun of(value: String): String = value
}
