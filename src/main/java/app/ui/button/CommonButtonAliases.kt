/*
 * Takes many caller-side names for the same button settings and maps them onto the one set that
 * CommonButton takes. Each group of synonyms (fill, label text, style, label colour, icon, tint,
 * padding, spacing, enabled state, corner, click) is narrowed to one value. Where every synonym in
 * a group is null, a default is used, and the results go to a single CommonButton call. Nothing is
 * stored: every value is worked out again on each composition.
 */
package app.ui.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle
import theme.AppColors
import theme.AppTypography

/**
 * CommonButton under the names its callers use for the same things: the fill colour, the icon,
 * the label and its style, the enabled flag, the pressed colour, the icon size, the corner and
 * the inner padding. Where several names for one thing are given, the first one listed wins.
 * A call that uses only CommonButton's own names still goes to it.
 */
@Composable
fun CommonButton(
    backgroundColor: Color? = null,
    modifier: Modifier = Modifier,
    // fill
    color: Color? = null,
    btnBg: Color? = null,
    bgColor: Color? = null,
    background: Color? = null,
    containerColor: Color? = null,
    buttonColor: Color? = null,
    backColor: Color? = null,
    nonBorder: Color? = null,
    // label
    text: String? = null,
    title: String? = null,
    label: String? = null,
    content: String? = null,
    textStyle: TextStyle? = null,
    titleStyle: TextStyle? = null,
    style: TextStyle? = null,
    labelStyle: TextStyle? = null,
    contentColor: Color? = null,
    textColor: Color? = null,
    enabledColor: Color? = null,
    textModifier: Modifier? = null,
    contentModifier: Modifier? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    // icon
    icon: Painter? = null,
    painter: Painter? = null,
    leftPainter: Painter? = null,
    leadingIcon: Painter? = null,
    leftIcon: Painter? = null,
    image: Painter? = null,
    prefixIcon: Painter? = null,
    trailingIcon: Painter? = null,
    pressedIcon: Painter? = null,
    iconTint: Color? = null,
    tint: Color? = null,
    iconColor: Color? = null,
    iconSize: Dp? = null,
    contentSize: Dp? = null,
    // spacing and padding
    spacing: Dp? = null,
    iconSpacing: Dp? = null,
    space: Dp? = null,
    labelSpace: Dp? = null,
    contentPadding: Any? = null,
    innerPadding: PaddingValues? = null,
    padding: PaddingValues? = null,
    textPadding: PaddingValues? = null,
    paddingValue: PaddingValues? = null,
    cornerRadius: Dp? = null,
    shapeCorner: Dp? = null,
    // state
    enabled: Boolean? = null,
    isEnable: Boolean? = null,
    enable: Boolean? = null,
    selected: Boolean? = null,
    rippleColor: Color? = null,
    clickBackgroundColor: Color? = null,
    isRipple: Boolean = true,
    buttonStyle: ButtonEnableStyle? = null,
    enableStyle: ButtonEnableStyle? = null,
    preventQuick: Boolean = false,
    onDisabledClick: (() -> Unit)? = null,
    onPress: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // backgroundColor leads the list, so a caller passing both backgroundColor and color gets
    // backgroundColor. With color = Red and btnBg = Blue the fill is Red. With all nine null the
    // fill is AppColors.primaryButton().
    val fill = listOf(backgroundColor, color, btnBg, bgColor, background, containerColor, buttonColor, backColor, nonBorder)
        .firstOrNull { it != null } ?: AppColors.primaryButton()
    // The fallback is button typography forced to white text, so a button given no style shows a
    // white label unless a label colour below overrides it.
    val baseStyle = listOf(textStyle, titleStyle, style, labelStyle).firstOrNull { it != null }
        ?: AppTypography.button.copy(color = Color.White)
    // Stays null when no colour synonym is given, and then the chosen style keeps its own colour.
    // Otherwise only the colour of that style is replaced: titleStyle plus textColor = Black gives
    // titleStyle's font in black.
    val labelColor = listOf(contentColor, textColor, enabledColor).firstOrNull { it != null }
    // contentPadding comes as PaddingValues, as one Dp for every side, or as a Modifier for the label.
    val paddingValues = when (contentPadding) {
        is PaddingValues -> contentPadding
        is Dp -> PaddingValues(contentPadding)
        else -> null
    }
    // Set only when contentPadding is a Modifier, and then paddingValues is null. It becomes the
    // label modifier only if textModifier and contentModifier are both null. A contentPadding of
    // any other type, such as an Int, ends up in neither value.
    val paddingModifier = contentPadding as? Modifier
    // Defaults where every synonym is null: text empty, enabled true, spacing 12.dp, corner 0.dp,
    // style Black, click a no-op. selected is read as the enabled flag only after enabled,
    // isEnable and enable, so selected = false on its own disables the button. trailingIcon is
    // used only when no other icon is given.
    CommonButton(
        backgroundColor = fill,
        modifier = modifier,
        textModifier = textModifier ?: contentModifier ?: paddingModifier ?: Modifier,
        icon = listOf(icon, painter, leftPainter, leadingIcon, leftIcon, image, prefixIcon, trailingIcon)
            .firstOrNull { it != null },
        pressedIcon = pressedIcon,
        text = listOf(text, title, label, content).firstOrNull { it != null } ?: "",
        textStyle = if (labelColor != null) baseStyle.copy(color = labelColor) else baseStyle,
        maxLines = maxLines,
        overflow = overflow,
        enabled = listOf(enabled, isEnable, enable, selected).firstOrNull { it != null } ?: true,
        iconTint = listOf(iconTint, tint, iconColor).firstOrNull { it != null },
        rippleColor = rippleColor ?: clickBackgroundColor,
        iconSize = iconSize ?: contentSize,
        contentPadding = listOf(paddingValues, innerPadding, padding, textPadding, paddingValue)
            .firstOrNull { it != null },
        spacing = listOf(spacing, iconSpacing, space, labelSpace).firstOrNull { it != null } ?: 12.dp,
        buttonStyle = buttonStyle ?: enableStyle ?: ButtonEnableStyle.Black,
        preventQuick = preventQuick,
        onDisabledClick = onDisabledClick,
        cornerRadius = cornerRadius ?: shapeCorner ?: 0.dp,
        onClick = onClick ?: onPress ?: {},
    )
}
