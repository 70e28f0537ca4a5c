package app.common.theme

/** The app theme (package theme) under the names some callers import from here. */
typealias AppColors = theme.AppColors
typealias AppColors2 = theme.AppColors2
