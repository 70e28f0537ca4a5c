package app.config.urls

/**
 * Where the app's web pages live (web POS, merchant portal, back office, QR pages). The base URL
 * is the setting orderpin.web.host (a system property, e.g. "http://127.0.0.1:41234/"); without it
 * the pages are looked for on 127.0.0.1. Each site is a path under the base.
 */
object WebHosts {

    const val PROPERTY = "orderpin.web.host"

    private const val DEFAULT_BASE = "http://127.0.0.1:8090/"

    /** The base URL, ending with "/". */
    fun base(): String {
        val configured = System.getProperty(PROPERTY)?.trim().orEmpty().ifEmpty { DEFAULT_BASE }
        return if (configured.endsWith("/")) configured else "$configured/"
    }

    /** The site [name] (e.g. "pos", "backoffice") under the base, ending with "/". */
    fun site(name: String): String = base() + name + "/"
}
