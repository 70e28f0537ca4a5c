package widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.module_table.R
import theme.AppColors
import theme.AppTypography

/** What a list shows when it has nothing: a plain "no data" line in the middle. */
@Composable
fun EmptyState(modifier: Modifier = Modifier.fillMaxSize()) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.table_list_empty), style = AppTypography.body(), color = AppColors.gray())
    }
}
