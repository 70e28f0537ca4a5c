/*
 * Draws the language choice as a full-screen column with a title and a lazy list holding one row
 * per language the view model offers. Each row is a radio button plus the language name, with a
 * divider under it. A tap on the row and a tap on the radio button both call selectLanguage with
 * that item's tag. The mark comes from the view model's selectedTag, not from the tap itself.
 */
package setting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.view_model.LanguageSettingViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * The language setting page (LanguageSettingFragment's content): the offered languages, the one
 * in use marked; a tap applies another. The view model is the fragment's own.
 */
object DishSettingSpacers {

    @Composable
    fun Content() {
        val viewModel = viewModel<LanguageSettingViewModel>()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.pageBackground())
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(text = stringResource(R.string.language_setting), style = AppTypography.title)
            LazyColumn(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                // Rows are keyed by tag, so each tag must be unique, because the lazy list rejects
                // duplicate keys.
                items(viewModel.languages, key = { it.tag }) { item ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .clickable { viewModel.selectLanguage(item.tag) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Reading selectedTag.value here makes the row redraw when it changes; if
                        // no tag matches, no row is marked.
                        RadioButton(
                            selected = item.tag == viewModel.selectedTag.value,
                            onClick = { viewModel.selectLanguage(item.tag) },
                        )
                        Text(text = item.name, modifier = Modifier.padding(start = 8.dp))
                    }
                    // The divider follows every row, including the last.
                    Divider()
                }
            }
        }
    }
}
