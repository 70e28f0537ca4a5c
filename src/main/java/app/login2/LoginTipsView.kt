/*
 * Renders the login tips as a title and two body paragraphs, spaced 24, 12 and 8 dp apart, with
 * text from string resources and colors from the app theme.
 */
package app.login2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp

import com.fensaren.module_delivery.R

import theme.AppColors2
import theme.AppTypography

/**
 * Emits its children straight into the caller's layout, so the spacers only separate the texts
 * vertically when called inside a column.
 */
@Composable
fun LoginTipsView() {
    Spacer(Modifier.height(24.dp))
    Text(stringResource(R.string.login_tip_title), style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()))
    Spacer(Modifier.height(12.dp))
    Text(stringResource(R.string.login_tips1), style = AppTypography.bodyStyle().copy(color = AppColors2.bodyColor()), lineHeight = TextUnit(16f, TextUnitType.Sp))
    Spacer(Modifier.height(8.dp))
    Text(stringResource(R.string.login_tips2), style = AppTypography.bodyStyle().copy(color = AppColors2.bodyColor()), lineHeight = TextUnit(16f, TextUnitType.Sp))
}
