package com.fensaren.orderpin.main.store_manage.fragment

import androidx.compose.runtime.Composable

/**
 * Compose content of the language settings screen.
 */
object LanguageSettingComposables {
    @JvmField
    val composable: @Composable () -> Unit = {
        setting.DishSettingSpacers.Content()
    }
}
