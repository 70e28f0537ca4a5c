package com.fensaren.module_common.ui.view

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography

/**
 * Material design radio button
 *
 * Radio buttons allow users to select one option from a set.
 *
 * @param selected whether or not this radio button is selected
 * @param onClick called when this radio button is clicked. If null, then this radio button will not
 * be interactable, unless something else handles its input events and updates its state.
 * @param modifier the [Modifier] to be applied to this radio button
 * @param enabled controls the enabled state of this radio button. When `false`, this component will not
 * respond to user input, and it will appear visually disabled and disabled to accessibility
 * services.
 * @param colors [RadioButtonColors] that will be used to resolve the color of the ring and inner dot
 * for different states.
 * @param interactionSource the [MutableInteractionSource] representing the stream of
 * [Interaction]s for this radio button. You can create and pass in your own remembered
 * [MutableInteractionSource] if you want to observe [Interaction]s and customize the
 * appearance / behavior of this radio button in different states.
 */
@Composable
fun CommonRadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors = RadioButtonDefaults.colors()
) {
    // The radius animates between 0dp and DotSize / 2 = 6dp over 100ms on every change of
    // selected.
    val dotRadius by animateDpAsState(
        targetValue = if (selected) DotSize / 2 else 0.dp,
        animationSpec = tween(durationMillis = RadioAnimationDuration)
    )
    val radioColor = colors.radioColor(enabled, selected)
    // With a null onClick the button adds no click handling, ripple or radio-button role. Whatever
    // wraps it must handle input.
    val selectableModifier =
        if (onClick != null) {
            Modifier.selectable(
                selected = selected,
                onClick = onClick,
                enabled = enabled,
                role = Role.RadioButton,
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = RippleRadius)
            )
        } else {
            Modifier
        }
    // Selectable comes before padding, so the touch and ripple area covers the 2dp padding too: 24
    // + 2·2 = 28dp. requiredSize keeps the drawing at 24dp whatever constraints arrive.
    Canvas(
        modifier
            .then(selectableModifier)
            .wrapContentSize(Alignment.Center)
            .padding(Padding)
            .requiredSize(IconSize)
    ) {
        val strokeWidth = StrokeWidth.toPx()
        // The ring radius is 12dp - 1dp = 11dp. The 2dp stroke is centred on that line, so it
        // spans 10dp to 12dp and stays inside the 24dp canvas.
        drawCircle(
            radioColor.value,
            HalfSize.toPx() - strokeWidth / 2,
            style = Stroke(strokeWidth)
        )
        // Once the dot has shrunk to zero it is not drawn, so an unselected button shows only the
        // ring.
        if (dotRadius > 0.dp) {
            // The fill radius is the animated radius minus half the stroke, so a full 6dp dot is
            // drawn at 5dp.
            drawCircle(radioColor.value, dotRadius.toPx() - strokeWidth / 2, style = Fill)
        }
    }
}

@Composable
fun RadioButtonGroup(
    options: List<DetailItemData>,
    value: Any,
    onChange: (Any) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    arrangement: RadioButtonArrangement = RadioButtonArrangement.Horizontal,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(40.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(12.dp),
    itemContent: (@Composable (DetailItemData) -> Unit)? = null,
) {
    // Arrangements other than these two render nothing.
    when (arrangement) {
        RadioButtonArrangement.Horizontal -> {
            Row(
                modifier = modifier,
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = Alignment.Top,
            ) {
                // Selection is by equality with value. Options sharing a value are all selected,
                // and if none match, none is selected.
                options.forEach { option ->
                    RadioButtonGroupItem(
                        option = option,
                        selected = option.value == value,
                        onClick = { onChange(option.value) },
                        enabled = enabled,
                        itemContent = itemContent,
                    )
                }
            }
        }

        RadioButtonArrangement.Vertical -> {
            Column(
                modifier = modifier,
                verticalArrangement = verticalArrangement,
                horizontalAlignment = Alignment.Start,
            ) {
                options.forEach { option ->
                    RadioButtonGroupItem(
                        option = option,
                        selected = option.value == value,
                        onClick = { onChange(option.value) },
                        enabled = enabled,
                        itemContent = itemContent,
                    )
                }
            }
        }

        else -> {}
    }
}

/**
 * 单个单选按钮组件，包含单选按钮和文本标签
 *
 * @param option 选项数据
 * @param selected 是否选中
 * @param onClick 点击时的回调
 * @param enabled 是否启用
 * @param itemContent 自定义文本内容
 */
@Composable
fun RadioButtonGroupItem(
    option: DetailItemData,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    itemContent: (@Composable (DetailItemData) -> Unit)? = null
) {
    Row(
        modifier = Modifier.clickableNoIndication(enabled, onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick is null so the whole row, label included, is the single tap target, with no
        // ripple.
        CommonRadioButton(
            selected = selected,
            onClick = null,
            enabled = enabled,
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors2.radioSelected(),  // 选中时的颜色
                unselectedColor = AppColors2.radioUnselected()  // 未选中时的颜色
            )
        )
        // A given itemContent replaces the default label entirely.
        itemContent?.let { it(option) }
            ?: Text(
                text = option.label,
                style = AppTypography.groupItemLabel().copy(color = AppColors2.labelText()),
            )
    }
}

/**
 * 单个单选按钮组件，包含单选按钮和文本标签
 *
 * @param isSelected
 *        选中状态
 * @param index
 *        当前项索引
 * @param label
 *        文本内容
 * @param style
 *        样式配置
 */
@Composable
fun SingleRadioButton(
    isSelected: MutableState<Int>,
    index: Int,
    label: String,
    modifier: Modifier = Modifier,
    style: TextStyle = AppTypography.singleRadioLabel().copy(color = AppColors2.labelText()),
    onClick: () -> Unit
) {
    // The shared state is set before onClick runs, so onClick already sees the new index. Tapping
    // the selected item still calls onClick.
    Row(
        modifier = modifier.clickableNoIndication { isSelected.value = index
            onClick()},
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CommonRadioButton(
            selected = isSelected.value == index,
            onClick = null,
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors2.radioSelected(),  // 选中时的颜色
                unselectedColor = AppColors2.radioUnselected()  // 未选中时的颜色
            )
        )
        Text(
            text = label,
            style = style,
        )
    }
}

/**
 * The ripple is unbounded with a 24dp radius, so it reaches beyond the 28dp box.
 */
val RippleRadius = 24.dp
private val Padding = 2.dp
private val IconSize = 24.dp
private val HalfSize = IconSize / 2
private val DotSize = 12.dp
private val StrokeWidth = 2.dp
private const val RadioAnimationDuration = 100
