package com.fensaren.orderpin.main.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.shop.repository.ShopRepository
import java.util.Locale

/**
 * The language setting page: the languages the app can be shown in, each named in its own
 * language, and the one in use (the applied language, else the system's). Choosing one applies it
 * to the app and restarts the open screens in it.
 */
class LanguageSettingViewModel(
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /** One language to offer: its tag (e.g. "zh-CN") and its name in itself (e.g. "中文 (中国)"). */
    data class LanguageItem(val tag: String, val name: String)

    val languages = mutableStateListOf<LanguageItem>()

    /** Tag of the language in use. */
    val selectedTag = mutableStateOf("")

    fun loadLanguages() {
        languages.clear()
        languages.addAll(SUPPORTED_TAGS.map { tag ->
            val locale = Locale.forLanguageTag(tag)
            LanguageItem(tag, locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) })
        })
        val current = if (LanguageUtils.isAppliedLanguage()) {
            LanguageUtils.getAppliedLanguage()
        } else {
            LanguageUtils.getSystemLanguage()
        }
        selectedTag.value = matchTag(current)
    }

    /** Applies the language [tag]; nothing happens when it is already in use. */
    fun selectLanguage(tag: String) {
        if (tag == selectedTag.value) return
        selectedTag.value = tag
        LanguageUtils.applyLanguage(Locale.forLanguageTag(tag))
    }

    /** The offered tag that fits [locale] best: same language and country, else same language, else English. */
    private fun matchTag(locale: Locale?): String {
        if (locale == null) return SUPPORTED_TAGS.first()
        val language = if (locale.language == "he") "iw" else locale.language
        return SUPPORTED_TAGS.firstOrNull { Locale.forLanguageTag(it).let { l -> l.language == language && l.country == locale.country } }
            ?: SUPPORTED_TAGS.firstOrNull { Locale.forLanguageTag(it).language == language }
            ?: SUPPORTED_TAGS.first()
    }

    companion object {
        /** English first; "iw" is the code Java's Locale uses for Hebrew. */
        val SUPPORTED_TAGS = listOf("en", "zh-CN", "zh-TW", "ms", "th", "iw", "es", "tr")
    }
}
