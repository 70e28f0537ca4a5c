package colors

import androidx.compose.ui.graphics.Color
import theme.AppColors2

/*
 * Colours of the customer display's tip options.
 */

/** Border and text of the selected option. */
fun selectedColor(): Color = AppColors2.primary

/** Border of an option that is not selected. */
fun unselectedColor(): Color = Color(0xFFE0E0E0)

/** Main text. */
fun textPrimary(): Color = Color(0xFF1A1A1A)

/** Secondary text. */
fun textSecondary(): Color = Color(0xFF666666)
