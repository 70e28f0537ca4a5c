package app.table.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fensaren.module_common.ui.view.CommonCombineButtons
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTextStyles

@Composable
fun MoveTableDialogView(
    viewModel: TableViewModel,
    onConfirmClick: () -> Unit
) {
    // The dialog is composed only while tableLayoutEnabled is true; when it turns false nothing is
    // emitted and the dialog leaves the screen.
    if (viewModel.tableLayoutEnabled) {
        // At 396dp wide with 40dp padding on each side, 316dp is left for the tip text and
        // buttons.
        val customWidth = 396.dp
        val dialogShape = AppShapes.dialog
        val dialogBackgroundColor = Color(0xFFFFFFFF)
        val contentPadding = 40.dp
        // Back press and outside taps are turned off, so the dialog closes only through the
        // buttons; usePlatformDefaultWidth is false so the fixed 396dp width is honoured instead
        // of the platform's default width.
        Dialog(
            onDismissRequest = {
                viewModel.setTableLayoutState(false)
            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // Modifier order matters: clip comes before background so the white fill follows the
            // dialog shape, and padding comes after background so the padded margin is painted
            // too.
            Column(
                modifier = Modifier
                    .width(customWidth)
                    .wrapContentHeight()
                    .clip(dialogShape)
                    .background(dialogBackgroundColor)
                    .padding(contentPadding),
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MoveTableTipView(viewModel)
                // Reset always clears the layout state, refreshing flag, search group name and
                // order number, and does nothing else.
                CommonCombineButtons(
                    onReset = {
                        viewModel.setTableLayoutState(false)
                        viewModel.setRefreshing(false)
                        viewModel.setSearchGroupName("")
                        viewModel.setTableListOrderNum("")
                    },
                    onConfirm = {
                        // The move state is only cleared here when the table layout is not shown
                        if (!viewModel.isTableLayoutShown()) {
                            // The state is cleared before onConfirmClick runs, so the caller's
                            // callback already sees the reset values.
                            viewModel.setTableLayoutState(false)
                            viewModel.setRefreshing(false)
                            viewModel.setSearchGroupName("")
                            viewModel.setTableListOrderNum("")
                        }
                        onConfirmClick()
                    }
                )
            }
        }
    }
}

/**
 * Shows one centred line of text built from three string resources, all in the primary colour; the
 * middle one is formatted with the view model's selectedTableNum.
 */
@Composable
fun MoveTableTipView(
    viewModel: TableViewModel
) {
    val highlightColor = AppColors.primary
    // Segments are appended with no separator, so any spacing between them must come from the
    // string resources themselves.
    val tip = buildAnnotatedString {
        withStyle(style = SpanStyle(color = highlightColor)) {
            append(stringResource(R.string.move_table_tips_1))
        }
        withStyle(style = SpanStyle(color = highlightColor)) {
            append(
                stringResource(
                    R.string.move_table_tips_table_num,
                    viewModel.selectedTableNum
                )
            )
        }
        withStyle(style = SpanStyle(color = highlightColor)) {
            append(stringResource(R.string.move_table_tips_5))
        }
    }
    Text(
        text = tip,
        style = AppTextStyles.body,
        textAlign = TextAlign.Center
    )
}
