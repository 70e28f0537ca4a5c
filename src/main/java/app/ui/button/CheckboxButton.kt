/*
 * Draws checkbox groups and single checkboxes in Compose. CheckboxButtonGroup lays options out in
 * a Row or a Column. It marks each option checked when its key (optionData, or value when that is
 * null) is in the caller's value list. Taps go through updateSelection, which hands a new list to
 * onChange. The group keeps no state, so the caller must store that list and pass it back before
 * the change shows. Item rows take the tap themselves and draw CommonCheckboxButton without a
 * callback, so the box only displays state.
 */
package app.ui.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.ui.theme.AppColors
import app.ui.theme.AppColors2
import app.ui.theme.AppShapes
import app.ui.theme.AppTypography

import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.ui_3_0.CheckboxButtonArrangement

@Composable
fun CheckboxButtonGroup(
    options: List<CheckboxGroupOption>,
    value: List<Any?>,
    onChange: (List<Any?>, Int, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    arrangement: CheckboxButtonArrangement = CheckboxButtonArrangement.Horizontal,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(40.dp),
    itemArrangement: Arrangement.Horizontal = Arrangement.spacedBy(8.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(12.dp),
    maxSelection: Int? = null,
    content: @Composable ((CheckboxGroupOption) -> Unit)? = null,
) {
    // Builds the next selection from current and reports it with the tapped option's index and a
    // flag that is true only for an uncheck. Some taps send nothing: checking a value that is
    // already present, or adding past a maxSelection above 1. For example, with maxSelection 2,
    // current [a, b] and c checked, size 2 is not below 2, so onChange is skipped.
    fun updateSelection(current: List<Any?>, checked: Boolean, optionVal: Any?, index: Int) {
        // 调用外部回调
        if (checked) {
            if (!current.contains(optionVal)) {
                if (maxSelection != null) {
                    // A limit of one replaces the selection; otherwise add only while below the limit
                    if (maxSelection == 1) {
                        // With current [a] and b checked, this sends [b] with b's index rather
                        // than [a, b].
                        onChange(listOf(optionVal), index, false)
                    } else if (current.size < maxSelection) {
                        onChange(current + optionVal, index, false)
                    }
                } else {
                    onChange(current + optionVal, index, false)
                }
            }
        } else {
            // Filters by equality, so every copy of the value in current is removed, not just the
            // first.
            onChange(current.filter { it != optionVal }, index, true)
        }
    }

    when (arrangement) {
        CheckboxButtonArrangement.Horizontal -> {
            Row(
                modifier = modifier,
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = Alignment.Top
            ) {
                options.forEachIndexed { index, option ->
                    CheckboxButtonGroupItem(
                        option = option,
                        checked = value.contains(option.optionData ?: option.value),
                        onChange = { checked ->
                            updateSelection(
                                current = value,
                                checked = checked,
                                optionVal = option.optionData ?: option.value,
                                index = index
                            )
                        },
                        horizontalArrangement = itemArrangement,
                        content = content
                    )
                }
            }
        }

        CheckboxButtonArrangement.Vertical -> {
            Column(
                modifier = modifier,
                verticalArrangement = verticalArrangement,
                horizontalAlignment = Alignment.Start
            ) {
                options.forEachIndexed { index, option ->
                    val optionData = option.optionData ?: option.value
                    CheckboxButtonGroupItem(
                        option = option,
                        checked = value.contains(optionData),
                        onChange = { checked ->
                            updateSelection(
                                current = value,
                                checked = checked,
                                optionVal = option.optionData ?: option.value,
                                index = index
                            )
                        },
                        horizontalArrangement = itemArrangement,
                        content = content
                    )
                }
            }
        }
    }
}

@Composable
fun CheckboxButtonGroupItem(
    option: CheckboxGroupOption,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(8.dp),
    content: @Composable ((CheckboxGroupOption) -> Unit)? = null
) {
    Row(
        modifier = Modifier.clickableNoIndication {
            onChange(!checked)
        },
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CommonCheckboxButton(
            checked = checked,
            onCheckedChange = null,
        )
        // A supplied content lambda replaces the default label entirely, receiving the option to
        // render.
        if (content != null) {
            content(option)
        } else {
            Text(
                text = option.label,
                style = AppTypography.label().copy(color = AppColors.text())
            )
        }
    }
}

@Composable
fun CommonCheckboxButton(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?
) {
    // The outer 24dp box centres the 22dp box inside it, leaving a 1dp margin on each side.
    Box(
        modifier = Modifier
            .size(24.dp)
            .then(
                if (onCheckedChange != null) {
                    Modifier.clickableNoIndication {
                        onCheckedChange(!checked)
                    }
                } else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(22.dp)
                .background(
                    color = if (checked) AppColors2.primary() else Color.Transparent,
                    shape = AppShapes.checkbox()
                ),
            contentAlignment = Alignment.Center
        ) {
            if (checked) {
                Image(
                    painter = painterResource(R.drawable.ic_checkbox_checked_tick),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp)
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_checkbox_uncheck),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp)
                )
            }
        }
    }
}

/**
 * 单个checkbox的展示
 */
@Composable
fun SingleCheckboxButton(
    checked: Boolean,
    onChange: ((Boolean) -> Unit)?,
    label: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.clickableNoIndication {
            onChange?.invoke(!checked)
        },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CommonCheckboxButton(
            checked = checked,
            onCheckedChange = null,
        )
        Text(
            text = label,
            style = AppTypography.label().copy(color = AppColors.text())
        )
    }
}
