package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors

/**
 * The kit's on/off switch: a rounded track, accent-coloured while on, with a white knob at the
 * end for its state. A tap calls onCheckedChange with the new value; a disabled switch (enabled
 * false) is dimmed and takes no taps; one that can't be switched now (enable false) is dimmed and
 * a tap calls onCheckedChange with its unchanged value, so the caller can tell why. The callers
 * name the state checked, checkState or status, the listener onCheckedChange or onValueChanged,
 * the on colour checkedColor or accentColor.
 */
@Composable
fun SwitchButton(
    modifier: Modifier = Modifier,
    checked: Boolean? = null,
    checkState: Boolean? = null,
    status: Boolean? = null,
    enable: Boolean = true,
    enabled: Boolean = true,
    trackWidth: Dp = 44.dp,
    trackHeight: Dp = 24.dp,
    trackColor: Color? = null,
    checkedColor: Color? = null,
    accentColor: Color? = null,
    onValueChanged: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    val on = checked ?: checkState ?: status ?: false
    val active = enable && enabled
    val knob = trackHeight - 4.dp
    Box(
        modifier = modifier
            .size(trackWidth, trackHeight)
            .background(
                color = (if (on) checkedColor ?: accentColor ?: AppColors.switchOn() else trackColor ?: AppColors.switchOff())
                    .let { if (active) it else it.copy(alpha = it.alpha * 0.5f) },
                shape = CircleShape
            )
            .clickableNoIndication(enabled = enabled) {
                (onCheckedChange ?: onValueChanged)?.invoke(if (enable) !on else on)
            }
            .padding(2.dp),
        contentAlignment = if (on) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        Box(modifier = Modifier.size(knob).background(Color.White, CircleShape))
    }
}

/** A switch over a state it owns: a tap flips the state (then calls onCheckedChange). */
@Composable
fun SwitchButton(
    checked: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    SwitchButton(
        modifier = modifier,
        checked = checked.value,
        enabled = enabled,
        onCheckedChange = {
            checked.value = it
            onCheckedChange?.invoke(it)
        }
    )
}

/** A switch showing a state someone else writes: a tap only calls onCheckedChange with the new value. */
@Composable
fun SwitchButton(
    switchState: State<Boolean>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    SwitchButton(
        modifier = modifier,
        checked = switchState.value,
        enabled = enabled,
        onCheckedChange = onCheckedChange,
    )
}

/**
 * A tappable card: white with a thin border, an accent border and light accent fill while
 * selected. The callers name the flag selected or isSelected.
 */
@Composable
fun ClickableSheet(
    modifier: Modifier = Modifier,
    selected: Boolean? = null,
    isSelected: Boolean? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val on = selected ?: isSelected ?: false
    val shape = theme.AppShapes.card
    Box(
        modifier = modifier
            .background(if (on) AppColors.selectedBackground else Color.White, shape)
            .border(if (on) 2.dp else 1.dp, if (on) AppColors.accent else AppColors.borderColor(), shape)
            .clickableNoIndication(enabled = enabled) { onClick() },
        contentAlignment = Alignment.CenterStart
    ) {
        content()
    }
}

/**
 * A switch over a state it owns, named checkState or status: a tap flips the state (unless enable
 * is false), then calls onCheckedChange with the state before the tap (what its callers read: the
 * mix payment switch checks whether an "on" switch may be turned off); the look takes the same
 * settings as the plain switch.
 */
@Composable
fun SwitchButton(
    modifier: Modifier = Modifier,
    checkState: MutableState<Boolean>? = null,
    status: MutableState<Boolean>? = null,
    enable: Boolean = true,
    trackWidth: Dp = 44.dp,
    trackHeight: Dp = 24.dp,
    trackColor: Color? = null,
    checkedColor: Color? = null,
    accentColor: Color? = null,
    onValueChanged: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    val state = checkState ?: status ?: return
    SwitchButton(
        modifier = modifier,
        checked = state.value,
        enable = enable,
        trackWidth = trackWidth,
        trackHeight = trackHeight,
        trackColor = trackColor,
        checkedColor = checkedColor,
        accentColor = accentColor,
        onCheckedChange = {
            val before = state.value
            state.value = it
            (onCheckedChange ?: onValueChanged)?.invoke(before)
        },
    )
}
