package app.ui.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/**
 * A square icon button of the header bars with a red count badge (badgeCount > 0) at its top end.
 * isConnectedPrinter = false marks the icon with a red dot (a printer icon whose printer is gone).
 */
@Composable
fun DrawableIconButton(
    icon: Int,
    badgeCount: Int = 0,
    modifier: Modifier = Modifier,
    isConnectedPrinter: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .size(48.dp)
            .clip(theme.AppShapes.card)
            .background(AppColors.surfaceColor())
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(28.dp))
        if (badgeCount > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-2).dp, y = 2.dp)
                    .widthIn(min = 18.dp)
                    .height(18.dp)
                    .background(AppColors.errorColor(), CircleShape)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (badgeCount > 99) "99+" else badgeCount.toString(),
                    style = AppTypography.caption().copy(color = Color.White, fontSize = 11.sp)
                )
            }
        } else if (!isConnectedPrinter) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-6).dp, y = 6.dp)
                    .size(8.dp)
                    .background(AppColors.errorColor(), CircleShape)
            )
        }
    }
}

/**
 * One entry of a side list of groups (dish categories, table groups, the gift card entry): its
 * label on grey, or on white in the accent colour while selected. The entries just above and below
 * the selected one round their corner towards it, and a divider under the entry is left out where
 * hideDivider asks. The callers name the label title or text, the selection selected or isActive,
 * the neighbour flags isTopSelected / showTopDivider and isBottomSelected / showBottomDivider, and
 * hideDivider / forceHideDividers. enable = false dims it and takes no taps; emptyChip draws it
 * without its label's accent.
 */
@Composable
fun GiftCardChip(
    title: String? = null,
    selected: Boolean? = null,
    text: String? = null,
    isActive: Boolean? = null,
    isTopSelected: Boolean? = null,
    showTopDivider: Boolean? = null,
    isBottomSelected: Boolean? = null,
    showBottomDivider: Boolean? = null,
    hideDivider: Boolean? = null,
    forceHideDividers: Boolean? = null,
    canRedeem: Boolean = true,
    enable: Boolean = true,
    emptyChip: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val on = selected ?: isActive ?: false
    val aboveSelected = isTopSelected ?: showTopDivider ?: false
    val belowSelected = isBottomSelected ?: showBottomDivider ?: false
    val noDivider = hideDivider ?: forceHideDividers ?: false
    val shape = RoundedCornerShape(
        bottomEnd = if (aboveSelected && !on) 12.dp else 0.dp,
        topEnd = if (belowSelected && !on) 12.dp else 0.dp
    )
    Box(modifier = modifier.fillMaxWidth().background(if (on) Color.White else AppColors.pageBackground())) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .clip(shape)
                .background(if (on) Color.White else AppColors.pageBackground())
                .clickableNoIndication(enabled = enable && canRedeem) { onClick() }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = title ?: text ?: "",
                style = AppTypography.body().copy(
                    color = when {
                        !enable -> AppColors.textHint()
                        on && !emptyChip -> AppColors.accent
                        else -> AppColors.textPrimary()
                    }
                ),
                maxLines = 2
            )
        }
        if (!noDivider) {
            Divider(
                modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 16.dp),
                color = AppColors.divider
            )
        }
    }
}

/**
 * A selectable chip: its own content (a label) on a fill with a border, the fill and border
 * changing while selected. The callers name the state checked / isSelected / selected, the colours
 * backgroundColor / background, selectedBackground / activeFillColor, borderColor, selectedBorderColor
 * / activeBorderColor, the label colour labelColor / activeTextColor, the content labelContent /
 * content (or trailing), and the tap selected (a function) / onClick.
 */
@Composable
fun ChipSurface(
    checked: Boolean? = null,
    isSelected: Boolean? = null,
    selected: Any? = null,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    background: Color? = null,
    selectedBackground: Color? = null,
    activeFillColor: Color? = null,
    borderColor: Color? = null,
    selectedBorderColor: Color? = null,
    activeBorderColor: Color? = null,
    labelColor: Color? = null,
    activeTextColor: Color? = null,
    labelContent: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val on = checked ?: isSelected ?: (selected as? Boolean) ?: false
    @Suppress("UNCHECKED_CAST")
    val tap = onClick ?: (selected as? () -> Unit) ?: {}
    val fill = if (on) selectedBackground ?: activeFillColor ?: backgroundColor ?: background ?: AppColors.selectedBackground
    else background ?: backgroundColor ?: Color.White
    val edge = if (on) selectedBorderColor ?: activeBorderColor ?: borderColor ?: AppColors.accent
    else borderColor ?: AppColors.borderColor()
    val shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(fill, shape)
            .border(1.dp, edge, shape)
            .clickableNoIndication { tap() },
        contentAlignment = Alignment.Center
    ) {
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.material.LocalContentColor provides
                ((if (on) activeTextColor ?: labelColor else labelColor) ?: AppColors.textPrimary())
        ) {
            (labelContent ?: content)?.invoke()
        }
    }
}

/** InputItem under the names a caller uses: enterValue, enterHint, onEnterChanged, isMultiLine. */
@Composable
fun InputItemView(
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    enterValue: String,
    enterHint: String = "",
    onEnterChanged: (String) -> Unit,
    enabled: Boolean = true,
    maxLines: Int = 1,
    alignment: Alignment = Alignment.CenterStart,
    isMultiLine: Boolean = false,
    showCounter: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
) {
    InputItem(
        imeAction = imeAction,
        keyboardType = keyboardType,
        value = enterValue,
        enabled = enabled,
        hint = enterHint,
        onValueChange = onEnterChanged,
        maxLines = if (isMultiLine) maxOf(maxLines, 2) else maxLines,
        alignment = alignment,
        showCounter = showCounter,
        maxLength = maxLength,
    )
}

/** KeyboardOptions.copy with autoCorrect (Compose 1.7 names it autoCorrectEnabled). */
fun KeyboardOptions.copy(
    capitalization: KeyboardCapitalization = this.capitalization,
    autoCorrect: Boolean,
    keyboardType: KeyboardType = this.keyboardType,
    imeAction: ImeAction = this.imeAction,
): KeyboardOptions = copy(
    capitalization = capitalization,
    autoCorrectEnabled = autoCorrect,
    keyboardType = keyboardType,
    imeAction = imeAction,
)
