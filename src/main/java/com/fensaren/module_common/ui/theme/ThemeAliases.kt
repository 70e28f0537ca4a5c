package com.fensaren.module_common.ui.theme

/** The app theme (package theme) under the names some callers import from here. */
typealias AppColors = theme.AppColors
typealias AppTypography = theme.AppTypography
typealias AppShapes = theme.AppShapes
