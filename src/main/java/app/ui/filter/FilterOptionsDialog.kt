/*
 * Shows a titled dialog that lists filter options as tappable rows, each with a check icon and a
 * one-line label. The dialog holds no selection state. For each row it asks the caller's
 * checkIfSelect with the option's value and index, and reports taps through onSelect. The caller
 * must update its own state for an icon to change on the next recomposition.
 */
package app.ui.filter

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppColors
import theme.AppTypography

@Composable
fun FilterOptionsDialog(
    visible: Boolean,
    options: List<LabelValueBean>,
    checkIfSelect: (key: String, index: Int) -> Boolean,
    onDismiss: () -> Unit,
    onSelect: (key: String, index: Int) -> Unit,
) {
    // With no buttons drawn and both cancel and confirm wired to onDismiss, every close path only
    // dismisses; nothing is committed on close, because each tap was already reported.
    NewCommonDialog(
        isShow = visible,
        title = stringResource(R.string.order_filter),
        horizontalPadding = 28,
        buttonArrangement = NewButtonArrangement.None,
        showContentIcon = true,
        onCancelClick = onDismiss,
        onConfirmClick = onDismiss,
        dialogContent = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 600.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The column is capped at 600 dp and scrolls, so at 48 dp per row about twelve
                // rows fit before scrolling (600 / 48 = 12.5); an empty list leaves the body
                // blank.
                options.forEachIndexed { index, entry ->
                    val isSelect = checkIfSelect(entry.value, index)
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickableNoIndication {
                                // The key passed is entry.value, not the label, which matches what
                                // checkIfSelect receives, so the caller can key its state by value
                                // or by index.
                                onSelect(entry.value, index)
                            }
                    ) {
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
                        ) {
                            // takeIf yields ic_select_item only when isSelect is true; otherwise
                            // the elvis falls back to ic_unselect_item. Only the selected icon
                            // gets the theme tint.
                            Image(
                                painter = painterResource(R.drawable.ic_select_item.takeIf { isSelect } ?: R.drawable.ic_unselect_item),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (isSelect) ColorFilter.tint(AppColors.iconTint()) else null
                            )
                            // A single line with an ellipsis keeps each row at its fixed 48 dp
                            // height, whatever the label's length.
                            Text(
                                text = entry.label,
                                style = AppTypography.textStyle().copy(color = AppColors.textPrimary()),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // The weighted spacer takes the leftover width, which pushes the icon
                            // and label to the start despite the centered arrangement.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    )
}
