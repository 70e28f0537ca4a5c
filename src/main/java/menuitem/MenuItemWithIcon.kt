package menuitem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import theme.AppColors

/** A dropdown menu row with its icon (menu.MenuItem), as the order page's more-menu names it. */
@Composable
fun MenuItemWithIcon(
    icon: Int,
    text: String,
    color: Color = AppColors.textPrimary(),
    onClick: () -> Unit,
) {
    menu.MenuItem(icon = icon, text = text, color = color, onClick = onClick)
}
