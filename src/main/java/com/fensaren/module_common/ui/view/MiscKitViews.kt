package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.TabPosition
import androidx.compose.material.Text
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.common.util.MoneyFormatter
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** A tooltip around mainContent showing tooltipContent (CommonTooltip, to the anchor's left). */
@Composable
fun Tooltip(mainContent: @Composable () -> Unit, tooltipContent: (@Composable () -> Unit)?) {
    CommonTooltip(anchorContent = mainContent, tooltipContent = tooltipContent)
}

/** A tab row's indicator: a bar in tabColor under the selected tab, as wide as its title. */
@Composable
fun TabIndicator(tabColor: Color, currentTabPosition: TabPosition, tabTitle: String, fontSize: TextUnit) {
    val titleWidth = (tabTitle.length * fontSize.value * 0.6f).dp
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .tabIndicatorOffset(currentTabPosition)
            .wrapContentSize(Alignment.BottomCenter)
    ) {
        Box(
            modifier = Modifier
                .width(if (titleWidth < currentTabPosition.width) titleWidth else currentTabPosition.width)
                .height(3.dp)
                .background(tabColor, AppShapes.small)
        )
    }
}

/** An entry of a choice list: what it shows (title) and the value it stands for (route). */
data class NavigationItem(val title: String, val route: String)

/**
 * A choice box: the chosen option's title and an arrow; a tap opens the options, picking one shows
 * it and hands its route to onOptionSelected. It starts at the option whose route is initialOption.
 */
@Composable
fun SelectionDropdown(
    initialOption: String,
    onOptionSelected: (String) -> Unit,
    options: List<NavigationItem>,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    var chosen by remember(initialOption) { mutableStateOf(initialOption) }
    Box(modifier = modifier) {
        Row(
            modifier = Modifier
                .widthIn(min = 200.dp)
                .height(40.dp)
                .border(1.dp, AppColors.borderColor(), AppShapes.card)
                .clickableNoIndication { expanded = true }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = options.firstOrNull { it.route == chosen }?.title ?: "",
                modifier = Modifier.weight(1f),
                style = AppTypography.body().copy(color = AppColors.textPrimary())
            )
            Image(painter = painterResource(R.drawable.ic_arrow_down), contentDescription = null, modifier = Modifier.size(16.dp))
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    chosen = option.route
                    onOptionSelected(option.route)
                }) {
                    Text(text = option.title, style = AppTypography.body())
                }
            }
        }
    }
}

/**
 * A search box over a text state (key): the text or the hint, in a bordered field of the given
 * width. Each edit is written to key, then handed to onValueChange; onFocusChanged tells focus changes.
 */
@Composable
fun CommonSearchField(
    hint: String,
    modifier: Modifier = Modifier,
    key: MutableState<*>,
    onValueChange: (String) -> Unit,
    singleLine: Boolean = true,
    maxLines: Int = 1,
    width: Dp = 400.dp,
    onFocusChanged: ((Boolean) -> Unit)? = null,
) {
    val text = key.value?.toString() ?: ""
    BasicTextField(
        value = text,
        onValueChange = {
            @Suppress("UNCHECKED_CAST")
            (key as MutableState<String>).value = it
            onValueChange(it)
        },
        modifier = modifier
            .width(width)
            .border(1.dp, AppColors.borderColor(), AppShapes.card)
            .background(Color.White, AppShapes.card)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .onFocusChanged { onFocusChanged?.invoke(it.isFocused) },
        singleLine = singleLine,
        maxLines = if (singleLine) 1 else maxLines,
        textStyle = AppTypography.body().copy(color = AppColors.textPrimary()),
        cursorBrush = SolidColor(AppColors.cursorColor()),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                if (text.isEmpty()) Text(text = hint, style = AppTypography.body().copy(color = AppColors.textHint()))
                inner()
            }
        }
    )
}

/** The kinds of tip line: a warning, something pending, a success and an error. */
enum class CommonTipsViewType {
    WARN,
    PENDING,
    SUCCESS,
    ERROR
}

/**
 * A one-line tip in its kind's colour with its icon; underlined and tappable when a click listener
 * is given.
 */
@Composable
fun CommonTipsView(
    type: CommonTipsViewType,
    text: String,
    hasUnderLine: Boolean = false,
    clickListener: (() -> Unit)? = null,
) {
    val color = when (type) {
        CommonTipsViewType.WARN, CommonTipsViewType.PENDING -> AppColors.warningColor()
        CommonTipsViewType.SUCCESS -> AppColors.successColor()
        CommonTipsViewType.ERROR -> AppColors.errorColor()
    }
    val icon = when (type) {
        CommonTipsViewType.SUCCESS -> R.drawable.ic_toast_success
        CommonTipsViewType.ERROR -> R.drawable.ic_toast_error
        else -> R.drawable.ic_tips_warn
    }
    Row(
        modifier = Modifier
            .then(if (clickListener != null) Modifier.clickableNoIndication { clickListener() } else Modifier)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp))
        Text(
            text = text,
            style = AppTypography.body().copy(
                color = color,
                textDecoration = if (hasUnderLine) TextDecoration.Underline else null
            )
        )
    }
}

/** A notice with one confirm button (the common dialog); the callers name the button text confirmBtnText. */
@Composable
fun GuideDialog(
    show: Boolean,
    title: String = "",
    content: String = "",
    confirmBtnText: String? = null,
    arrangement: ButtonArrangement = ButtonArrangement.Single,
    properties: DialogProperties = DialogProperties(),
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    NewCommonDialog(
        show = show,
        title = title,
        message = content,
        confirmText = confirmBtnText,
        arrangement = arrangement,
        properties = properties,
        onConfirm = onConfirm,
        onDismissRequest = onDismiss,
    )
}

/** The choices for attaching a file: take a photo, pick a picture from the gallery, or choose a file. */
@Composable
fun FileChooserOptionSheet(
    chooseTakePhoto: () -> Unit,
    chooseUseExisting: () -> Unit,
    chooseUseGalleryPicture: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().background(Color.White).padding(vertical = 8.dp)) {
        listOf(
            stringResource(R.string.file_chooser_take_photo) to chooseTakePhoto,
            stringResource(R.string.file_chooser_gallery_picture) to chooseUseGalleryPicture,
            stringResource(R.string.file_chooser_existing_file) to chooseUseExisting,
            stringResource(R.string.common_cancel) to {},
        ).forEach { (label, action) ->
            Box(
                modifier = Modifier.fillMaxWidth().height(56.dp).clickableNoIndication { action() },
                contentAlignment = Alignment.Center
            ) {
                Text(text = label, style = AppTypography.body().copy(color = AppColors.textPrimary()))
            }
        }
    }
}

/**
 * A bill line that can be ticked in or out: the tick, the name (and middle texts), and the amount
 * with its currency text; a tap anywhere toggles it through checkedChange.
 */
@Composable
fun SelectableAmountRow(
    modifier: Modifier = Modifier,
    leftText: String,
    amountText: String,
    value: Long,
    middleLeftText: String? = null,
    middleRightText: String? = null,
    isChecked: Boolean,
    checkedChange: () -> Unit,
) {
    Row(
        modifier = modifier.height(48.dp).clickableNoIndication { checkedChange() },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(if (isChecked) R.drawable.ic_checkbox_checked_tick else R.drawable.ic_checkbox_uncheck),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = leftText,
            modifier = Modifier.weight(1f),
            style = AppTypography.body().copy(color = AppColors.textPrimary()),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (!middleLeftText.isNullOrEmpty()) {
            Text(text = middleLeftText, style = AppTypography.body().copy(color = AppColors.textSecondary()))
        }
        if (!middleRightText.isNullOrEmpty()) {
            Text(text = middleRightText, style = AppTypography.body().copy(color = AppColors.textSecondary()))
        }
        Text(
            text = amountText + MoneyFormatter.formatNumber(value),
            style = AppTypography.body().copy(color = AppColors.textPrimary())
        )
    }
}

/** A bill line with a signed amount ("-$1.00"): label and amount in colour; tappable when doOnClick is given. */
@Composable
fun SignedAmountRow(
    modifier: Modifier = Modifier,
    label: String,
    color: Color,
    value: Long,
    symbol: String,
    doOnClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .then(if (doOnClick != null) Modifier.clickableNoIndication { doOnClick() } else Modifier)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = AppTypography.body().copy(color = color, textDecoration = if (doOnClick != null) TextDecoration.Underline else null),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = MoneyFormatter.formatWithSign(value, symbol), style = AppTypography.body().copy(color = color))
    }
}

/** CommonSwipeRefresh under the names a caller uses: uiStateStore (the refresh state) and listState. */
@Composable
fun commonSwipeRefresh(
    uiStateStore: SwipeRefreshState,
    listState: ScrollableState,
    onRefresh: () -> Unit,
    content: @Composable () -> Unit,
) {
    CommonSwipeRefresh(swipeState = uiStateStore, scrollableState = listState, onRefresh = onRefresh, content = content)
}
