package config

import androidx.compose.ui.graphics.Color
import theme.AppColors

/** The app's colour settings as the date filter reads them. */
object ThemeManager {
    private val colors = ColorConfig()

    fun colorConfig(): ColorConfig = colors

    /** Colours by role; level 0 is the base surface, higher levels the page behind it. */
    class ColorConfig {
        fun contentBackgroundColor(level: Int): Color =
            if (level <= 0) AppColors.surfaceColor() else AppColors.pageBackground()
    }
}
