/*
 * Extracts the app's primary language subtag, for example "zh-CN" becomes "zh". It also recognizes
 * localized labels meaning "default".
 */
package app.util

import com.blankj.utilcode.util.LanguageUtils

object LanguageUtil {
    fun getLanguageCode(): String {
        return LanguageUtils.getAppContextLanguage().toLanguageTag().split("-").firstOrNull() ?: "en"
    }

    fun isDefaultValue(value: String): Boolean {
        return value in arrayOf("default", "Default", "Bawaan", "Tetap", "Varsayılan", "Mặc định", "默认")
    }
}
