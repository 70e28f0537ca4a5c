package menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/** One row of a dropdown menu: its icon and text (in color), tapped to run onClick. */
@Composable
fun MenuItem(
    icon: Int,
    text: String,
    color: Color = AppColors.textPrimary(),
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .widthIn(min = 200.dp)
            .height(48.dp)
            .clickableNoIndication { onClick() }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp))
        Text(text = text, style = AppTypography.body().copy(color = color))
    }
}
