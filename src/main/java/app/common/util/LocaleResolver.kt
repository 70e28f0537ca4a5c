/*
 * Builds the app's default Locale from flavor settings, and matches the word default in several
 * languages exactly, case included.
 */
package app.common.util

import app.util.FlavorUtil
import java.util.Locale

object LocaleResolver {

    fun getDefaultLocale(): Locale {
        val language = FlavorUtil.getLocale()
        val country = FlavorUtil.resolveCountryCode()
        return Locale(language, country)
    }

    fun isDefaultLabel(value: String): Boolean {
        return value in listOf("default", "Default", "Bawaan", "Tetap", "Varsayılan", "Mặc định", "默认")
    }
}
